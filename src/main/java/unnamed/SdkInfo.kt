package unnamed

/** The SDK part of the device description: the SDK's name and version. */
typealias SdkInfo = io.privonor.core.net.SdkInfoPayload
