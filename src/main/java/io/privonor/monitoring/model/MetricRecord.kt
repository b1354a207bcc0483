package io.privonor.monitoring.model

import io.privonor.utils.Time

/** One recorded metric, as cached until it is sent; [timestamp] is the time since the epoch. */
data class MetricRecord(val id: String, val metric: String, val value: Long, val flag: Boolean, val timestamp: Time)
