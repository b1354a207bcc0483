/*
 * A single read-only flag, implemented by whatever reads the remote configuration.
 */
package io.privonor.monitoring

/** The remote configuration's switch for sending SDK metrics. */
interface SDKMonitoringRemoteConfigProvider {
    val enableSDKMetrics: Boolean
}
