package io.privonor.monitoring

/** The name under which an SDK metric is recorded and sent. */
class MetricName(val metric: String)
