/*
 * Lets React Native create the native module on demand. getModule builds a BeltaDexModule only for
 * its registered name, and the info provider describes that same name, so the module can be found
 * before it exists.
 */
package com.beltadex

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

/** The package React Native loads to create [BeltaDexModule]. */
class BeltaDexPackage : BaseReactPackage() {

  /**
   * Any other name gets null, so this package supplies no other module.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == BeltaDexModule.NAME) BeltaDexModule(reactContext) else null

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
    // There is one entry, created lazily. It is a plain bridge module (no C++, no TurboModule) and
    // may not replace an existing module of the same name.
    mapOf(
      BeltaDexModule.NAME to ReactModuleInfo(
        BeltaDexModule.NAME,
        BeltaDexModule.NAME,
        canOverrideExistingModule = false,
        needsEagerInit = false,
        isCxxModule = false,
        isTurboModule = false,
      )
    )
  }
}
