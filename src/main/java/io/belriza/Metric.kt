/*
 * Names a metric with a unit, COUNT by default, and hands its default dimensions to logging as
 * fields.
 */
package io.belriza

import io.belriza.events.Unit as MetricUnit
import io.belriza.log.LoggerFields

class Metric(
    val metric: String,
    private val defaultDimensions: Map<String, String> = emptyMap(),
    val unit: MetricUnit = MetricUnit.COUNT
) : LoggerFields {
    override fun getFields(): Map<String, String> {
        return defaultDimensions
    }
}
