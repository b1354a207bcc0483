package unnamed

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Calls each of the unnamed service pieces once, as a host would, and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class UnnamedServicesExample {
    @Test
    fun run() {
        val ctx = RuntimeEnvironment.getApplication()
        val p = Parcel.obtain().apply { ValueBundle(1, 2, Bundle().apply { putString("k", "v") }).writeToParcel(this, 0); setDataPosition(0) }
        val v = ValueBundleCreator().createFromParcel(p) as ValueBundle
        println("U20 ValueBundle: ${v.first}, ${v.second}, k=${v.bundle.getString("k")}")
        println("U21 " + StartupManager.getInstance(ctx).initializeComponent<String>(AndroidServicePiecesTest.A::class.java) + " after " + AndroidServicePiecesTest.created)
        val bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888)
        println("U22 same bitmap back: ${RenderScriptBlur(ctx).blur(bitmap, 10f) === bitmap}")
        val service = MeasurementHolder(ctx, Looper.getMainLooper()) { 5000L }
        val client = service.remoteService
        client.connect { w, r -> w.onResult(r) }
        DmaConsentRunnable(ConsentManager(service), ConsentSettings(-30, "granted")).run()
        EventSendTask(client, false, EventRequest("purchase"), false, EventPayload(ByteArray(8)), null).run()
        service.measurement.persistState.apply { consent.granted += ConsentType.ANALYTICS_STORAGE; lastActiveMillis = 4000L; storedSessionId.set(777) }
        val callback = SessionIdCallback()
        SessionIdDelivery(service, callback).run()
        RetryScheduler(ServiceComponent(service)).cancelRetry()
        ServiceRequestConsumer(client, RequestParams()).accept(ServiceHolderImpl(client.service), ResultCallback { println("U23 remote answered $it") })
        CallbackRunnable { println("U23 callback got $it") }.run()
        println("U23 built ${ClientBuilder().buildClient(ctx, Looper.getMainLooper(), ClientConfig(), null, null, null)}")
        println("U23 stored ${service.storage.preferences.all}, sent ${client.calls}, session ${callback.delivered.map { it?.getLong("r") }}, log ${service.log.lines}")
    }
}
