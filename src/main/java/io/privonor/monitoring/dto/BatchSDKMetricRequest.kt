package io.privonor.monitoring.dto

/** The body of one POST to the monitoring path. */
data class BatchSDKMetricRequest(val metrics: List<SDKMetricRequest>)
