/*
 * Supplies the five values of a metric Label; only the SDK hash may be null, which Label doesn't
 * allow.
 */
package io.privonor.monitoring

/** What each sent metric is labelled with. */
interface SDKMonitoringMetadataProvider {
    fun getSDKHash(): String?

    fun getWrapper(): String

    fun getSDKVersion(): String

    fun getOSVersion(): String

    fun getPlatform(): String
}
