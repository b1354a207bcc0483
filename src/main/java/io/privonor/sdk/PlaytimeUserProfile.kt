/*
 * A required gender and an optional birthday, given as a java.util.Date.
 */
package io.privonor.sdk

import java.util.Date

class PlaytimeUserProfile(val gender: PlaytimeGender, val birthday: Date?)
