/*
 * Builds Time values, which are java.time Durations, from days, minutes, seconds or milliseconds;
 * now() is wall-clock time since the epoch at millisecond precision.
 */
package io.privonor.utils

import java.time.Duration

/** A span of time; from [now] it is the time since the epoch. */
typealias Time = Duration

fun now(): Time = Duration.ofMillis(System.currentTimeMillis())

fun days(value: Long): Time = Duration.ofDays(value)

fun minutes(value: Long): Time = Duration.ofMinutes(value)

fun seconds(value: Long): Time = Duration.ofSeconds(value)

fun Long.millis(): Time = Duration.ofMillis(this)
