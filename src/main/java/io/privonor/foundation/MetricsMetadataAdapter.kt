package io.privonor.foundation

import io.privonor.monitoring.SDKMonitoringMetadataProvider

/** Holds the provider each sent metric's label is read from. */
internal class MetricsMetadataAdapter(val sdkInfo: SDKMonitoringMetadataProvider)
