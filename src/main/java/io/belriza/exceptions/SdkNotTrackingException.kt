package io.belriza.exceptions

/** The SDK is stopped (manual start not yet started, or stop()). */
class SdkNotTrackingException : Exception("The SDK is not tracking")
