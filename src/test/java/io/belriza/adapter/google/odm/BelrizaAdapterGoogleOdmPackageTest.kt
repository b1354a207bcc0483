/*
 * Checks that the React Native package hands out the Google ODM adapter module only under its own
 * name and reports it as a TurboModule. It also checks that registerAdapter resolves its promise
 * with true on every call.
 */
package io.belriza.adapter.google.odm

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BelrizaAdapterGoogleOdmPackageTest {

  @Test
  fun hostLoadsTheModuleByNameAndRegisterAdapterResolvesTrueEveryTime() {
    val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
    val pkg = BelrizaAdapterGoogleOdmPackage()
    val module = pkg.getModule("BelrizaAdapterGoogleOdm", ctx) as BelrizaAdapterGoogleOdmModule
    assertEquals("BelrizaAdapterGoogleOdm", module.name)
    // Any other module name gives null.
    assertNull(pkg.getModule("BeltaDex", ctx))

    val info = pkg.reactModuleInfoProvider.reactModuleInfos.getValue("BelrizaAdapterGoogleOdm")
    assertEquals(module.name, info.name)
    assertTrue(info.isTurboModule)

    // Two rounds show that repeated calls give the same answer, and a settleCount of 1 shows each
    // promise is settled exactly once.
    repeat(2) {
      val promise = Promise()
      module.registerAdapter(promise)
      assertEquals(true, promise.value)
      assertEquals(1, promise.settleCount)
    }
  }
}
