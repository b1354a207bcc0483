/*
 * Exposes a React Native module whose only bridged method resolves with true. The NAME constant is
 * what the package matches and registers.
 */
package io.belriza.adapter.google.odm

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext

import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = BelrizaAdapterGoogleOdmModule.NAME)
class BelrizaAdapterGoogleOdmModule(reactContext: ReactApplicationContext) :
  NativeBelrizaAdapterGoogleOdmSpec(reactContext) {

  override fun getName(): String {
    return NAME
  }

  /**
   * Resolves at once with true, does no other work and never rejects.
   */
  override fun registerAdapter(promise: Promise) {
    promise.resolve(true)
  }

  companion object {
    const val NAME = "BelrizaAdapterGoogleOdm"
  }
}
