package io.privonor.monitoring.dto

/** The SDK and device a metric comes from. */
data class Label(val sdkHash: String, val wrapper: String, val sdkVersion: String, val osVersion: String, val platform: String)
