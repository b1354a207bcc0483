/*
 * Supplies the adapter module to React Native on request. getModule creates a fresh module
 * instance only for the module's NAME. The info provider describes that same name as a turbo
 * module that is not a C++ module, is not eagerly initialized and cannot override an existing
 * module.
 */
package io.belriza.adapter.google.odm

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo

import java.util.HashMap

import com.facebook.react.BaseReactPackage
import com.facebook.react.module.model.ReactModuleInfoProvider

class BelrizaAdapterGoogleOdmPackage : BaseReactPackage() {

  /**
   * Any other requested name returns null, so this package offers no other modules.
   */
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? =
    if (name == BelrizaAdapterGoogleOdmModule.NAME) {
      BelrizaAdapterGoogleOdmModule(reactContext)
    } else {
      null
    }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider = ReactModuleInfoProvider {
    val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
    moduleInfos[BelrizaAdapterGoogleOdmModule.NAME] = ReactModuleInfo(
      BelrizaAdapterGoogleOdmModule.NAME,
      BelrizaAdapterGoogleOdmModule.NAME,
      canOverrideExistingModule = false,
      needsEagerInit = false,
      isCxxModule = false,
      isTurboModule = true,
    )
    moduleInfos
  }
}
