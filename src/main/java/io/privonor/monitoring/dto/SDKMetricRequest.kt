/*
 * One metric as sent: a MetricRecord's data without its id and timestamp, plus a Label.
 */
package io.privonor.monitoring.dto

data class SDKMetricRequest(val label: Label, val flag: Boolean, val metric: String, val value: Long)
