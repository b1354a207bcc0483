package io.privonor.foundation

/** Handed to the metrics manager and its timers; they build their records themselves. */
internal class MetricRecordBuilder
