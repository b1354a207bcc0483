package examples

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.beltadex.BeltaDexModule
import com.beltadex.BeltaDexPackage
import io.belriza.adapter.google.odm.BelrizaAdapterGoogleOdmModule
import io.belriza.adapter.google.odm.BelrizaAdapterGoogleOdmPackage
import io.belriza.reactnative.BelriZaSdkInternalBridgeModule
import io.belriza.reactnative.BelriZaSdkPackage
import io.belriza.server.BelrizaServer
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Does React Native's part: creates each package, asks it for its modules by name, calls their methods
 * and prints the promise results and emitted events. `-DtrackingId=...` sets BeltaDex's tracking id.
 */
@RunWith(RobolectricTestRunner::class)
class ReactNativeHostExample {
  private val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())

  private fun load(pkg: BaseReactPackage) = pkg.reactModuleInfoProvider.reactModuleInfos.map { (name, info) ->
    println("${pkg.javaClass.simpleName}: $info")
    pkg.getModule(name, ctx)!!
  }

  private fun call(label: String, method: (Promise) -> Unit) =
    println("$label -> " + Promise().also { method(it); it.await(20_000) })

  @Test
  fun run() {
    val trackingId = System.getProperty("trackingId", "player-1")
    for (module in load(BeltaDexPackage())) {
      module as BeltaDexModule
      call("BeltaDex.generateUuid($trackingId)") { module.generateUuid(trackingId, it) }
      call("BeltaDex.generateUuid($trackingId) again") { module.generateUuid(trackingId, it) }
      call("BeltaDex.generateUuid($trackingId-2)") { module.generateUuid("$trackingId-2", it) }
    }
    for (module in load(BelrizaAdapterGoogleOdmPackage())) {
      module as BelrizaAdapterGoogleOdmModule
      call("BelrizaAdapterGoogleOdm.registerAdapter") { module.registerAdapter(it) }
    }
    val server = BelrizaServer.start("example-key")
    server.setExperiments(JSONArray("""[{"experimentId":"e1","configKey":"greeting","variants":["hello","hi"]}]"""))
    for (module in load(BelriZaSdkPackage())) {
      module as BelriZaSdkInternalBridgeModule
      call("BelriZaSdkInternalBridge.initSdk") {
        module.initSdk("example-key", null, "1.0", "1", trackingId, "example", 0.0, 0.0, -2.0, null, false, false, false, server.url(), it)
      }
      val level = WritableNativeMap().apply { putString("level", "3") }
      call("publishEvent(level_up, $level)") { module.publishEvent("level_up", level, 12.0, "seconds", null, it) }
      call("remoteConfigFetch") { module.remoteConfigFetch(it) }
      println("remoteConfigGetString(greeting) -> ${module.remoteConfigGetString("greeting")}; getAll -> ${module.remoteConfigGetAll()}")
      call("getAttribution") { module.getAttribution(it) }
      module.invalidate()
    }
    server.close()
    println("events: " + ctx.awaitEvents(0, 0))
  }
}
