/*
 * Gender values for PlaytimeUserProfile, whose gender field can't be null.
 */
package io.privonor.sdk

enum class PlaytimeGender { MALE, FEMALE, UNKNOWN }
