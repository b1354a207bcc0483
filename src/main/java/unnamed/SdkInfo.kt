package unnamed

/**
 * The SDK part of the device description. Nothing reads a member of it; io.privonor.core.net.SdkInfoPayload (name
 * and version) is the same thing and can stand here as a typealias once it compiles.
 */
class SdkInfo
