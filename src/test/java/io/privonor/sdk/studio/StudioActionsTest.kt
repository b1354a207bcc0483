/*
 * Exercises PlaytimeStudio's user actions against TestBackend and Robolectric shadows: opening a
 * campaign in the store, opening the chatbot and watching the usage-access permission. Campaigns
 * are first fetched through getCampaigns and then passed to the action. Outcomes from both
 * listener kinds go into the shared heard queue, and await pumps the main looper until a result
 * appears. The backend's recorded click, events and usage-stats requests, together with the
 * activities the shadows record as started, are the evidence checked afterwards.
 */
package io.privonor.sdk.studio

import android.app.Activity
import android.app.AppOpsManager
import android.app.AppOpsManager.OPSTR_GET_USAGE_STATS
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import io.privonor.core.net.AnalyticsContext
import io.privonor.core.net.AnalyticsEvent
import io.privonor.core.net.AnalyticsTracker
import io.privonor.core.net.CampaignsRecorder
import io.privonor.core.net.ChatbotListener
import io.privonor.core.net.CoreDependencies
import io.privonor.core.net.OpenStoreListener
import io.privonor.core.net.TestBackend
import io.privonor.core.net.UsageAccessListener
import io.privonor.core.net.UsagePermissionObserver
import io.privonor.core.net.UsagePermissionStatusListener
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.studio.PlaytimeStudioException.Errors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class StudioActionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestBackend.reset()
    private val heard = LinkedBlockingQueue<Any>()
    /**
     * One object serves as both OpenStoreListener and ChatbotListener. Both success callbacks add
     * "opened", so a test cannot tell them apart, while onError adds the exception itself so it
     * can be compared with assertSame.
     */
    private val listener = object : OpenStoreListener, ChatbotListener {
        override fun onSuccess() { heard.add("opened") }
        override fun onOpened() { heard.add("opened") }
        override fun onError(error: PlaytimeResponseError) { heard.add(error.exception) }
    }

    /**
     * Up to 1000 rounds of looper idling and a 10 ms sleep, so about 10 seconds. It returns the
     * first non-null value and throws AssertionError if none comes.
     */
    private fun <T : Any> await(get: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("Nothing came")
    }

    /** Fetches the served campaigns so they become partner apps, with both view-check flags set to [viewCheck]. */
    private fun fetch(viewCheck: Boolean, vararg appIDs: String): List<PlaytimeCampaign> {
        // Both flags always get the same value. Only
        // withBothFlagsOnlyAViewInTheLast30MinutesAllowsTheClick passes true, and so requires a
        // recent view.
        server.config["EnableOpenInStoreValidation"] = viewCheck
        server.config["EnableViewTracking"] = viewCheck
        appIDs.forEach { server.addCampaign(TestBackend.campaign("c-$it", it)) }
        val recorder = CampaignsRecorder()
        PlaytimeStudio.getCampaigns(app, PlaytimeOptions(), recorder)
        return (recorder.next() as PlaytimeCampaignResponse).campaigns
    }

    private fun openInStore(campaign: PlaytimeCampaign): Any {
        // The result is whatever the listener adds first: "opened" on success or the exception on
        // error.
        PlaytimeStudio.openInStore(app, campaign, listener)
        return await(heard::poll)
    }

    /**
     * Filters the recorded events requests by their name field, so a test can count one kind of
     * event.
     */
    private fun events(name: String) = server.received("events").filter { it.getString("name") == name }

    @Test
    fun aKnownCampaignIsClickedAndOpenedInTheStore() {
        val campaign = fetch(false, "com.store.one").single()
        assertEquals("opened", openInStore(campaign))

        // A successful open records one click, carrying the campaign UUID and the source STUDIO.
        val click = server.received("click").single()
        assertEquals("c-com.store.one" to "STUDIO", click.getString("campaignUUID") to click.getString("source"))
        assertEquals("market://details?id=com.store.one", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun installedAndUnknownCampaignsAreRefused() {
        // The shadow package manager reports com.store.two as installed, so its campaign is
        // refused as already installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.store.two" })
        val installed = fetch(false, "com.store.two").single()
        // This campaign is parsed straight from the backend's JSON and never came through
        // getCampaigns. It is refused as missing its UUID even though its JSON carries c-none.
        val unknown = CoreDependencies.moshi.adapter(PlaytimeCampaign::class.java)
            .fromJson(TestBackend.campaign("c-none", "com.store.none").toString())!!

        assertSame(Errors.CAMPAIGN_ALREADY_INSTALLED.throwable, openInStore(installed))
        assertSame(Errors.MISSING_CAMPAIGN_UUID.throwable, openInStore(unknown))
        // Neither refusal sends a click.
        assertTrue(server.received("click").isEmpty())
    }

    @Test
    fun withBothFlagsOnlyAViewInTheLast30MinutesAllowsTheClick() {
        val campaign = fetch(true, "com.store.three").single()
        // Writes a campaign_views entry dated minutes before now, e.g. 30 gives a viewedAt
        // 1,800,000 ms in the past.
        fun viewedMinutesAgo(minutes: Long) = CoreDependencies.lazyStorage.value.set(
            "campaign_views", """[{"appID":"com.store.three","viewedAt":${System.currentTimeMillis() - minutes * 60_000}}]""",
        )
        // With no recorded view, the click is refused.
        assertSame(Errors.VIEW_NOT_EXECUTED_WITHIN_30_MINUTES.throwable, openInStore(campaign))
        viewedMinutesAgo(30)
        // A view exactly 30 minutes old is already outside the window, so the bound is exclusive.
        assertSame(Errors.VIEW_NOT_EXECUTED_WITHIN_30_MINUTES.throwable, openInStore(campaign))
        viewedMinutesAgo(29)
        assertEquals("opened", openInStore(campaign))
    }

    @Test
    fun theChatbotOpensAndTheOpenIsTracked() {
        val campaign = fetch(false, "com.store.four").single()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlaytimeStudio.openChatbot(activity, campaign, listener)

        assertEquals("opened", await(heard::poll))
        // The chatbot URL is the backend's base URL plus /chatbot with the campaign UUID as its
        // query parameter.
        assertEquals("${server.baseUrl}/chatbot?campaignUUID=c-com.store.four", shadowOf(activity).nextStartedActivity.dataString)
        // The open event is awaited because it may arrive after the listener has already been
        // called.
        assertEquals("STUDIO", await { events("studio_chatbot_opened").singleOrNull() }.getString("source"))
    }

    @Test
    fun aLauncherFailureReachesOnErrorAndNothingIsTracked() {
        // With checkActivities on, the shadow throws ActivityNotFoundException for an intent no
        // activity resolves, which makes the launch fail.
        shadowOf(app).checkActivities(true)
        PlaytimeStudio.openChatbot(Robolectric.buildActivity(Activity::class.java).setup().get(), null, listener)

        assertTrue(await(heard::poll) is ActivityNotFoundException)
        // Waits 300 ms so any event sent in the background would have been recorded before the
        // empty check.
        Thread.sleep(300)
        assertTrue(server.received("events").isEmpty())
    }

    @Test
    fun grantingUsageAccessBringsTheAppBackAndStopsTheWatch() {
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        var granted = 0
        // onGranted throws on purpose. The assertions after the grant show the accepted event, the
        // usage-stats upload and the activity starts still happen.
        PlaytimeStudio.watchUsagePermission(app, object : UsagePermissionStatusListener {
            override fun onGranted() { granted++; throw IllegalStateException("app failure") }
        })
        appOps.setMode(OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        // A change that leaves access denied is reported as a callback but does not call
        // onGranted.
        await { events("usage_permission_callback_called").singleOrNull() }
        assertEquals(0, granted)

        appOps.setMode(OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        await { events("usage_permission_accepted").singleOrNull() }
        assertEquals(1, granted)
        assertEquals(app.packageName, await { server.received("usage-stats").singleOrNull() }.getString("packageName"))
        // One usage_permission_callback_called per mode change seen while watching: the denial and
        // the grant.
        assertEquals(2, events("usage_permission_callback_called").size)
        // The grant starts two activities, both for this app's own package.
        repeat(2) { assertEquals(app.packageName, shadowOf(app).nextStartedActivity.`package`) }

        appOps.setMode(OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        // A change made after the grant starts nothing, so the watch has stopped.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(CoreDependencies.lazyStorage.value.get("usage_permission_granted", false))
    }

    @Test
    fun anotherOpOnlyReportsTheCallback() {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode(OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val tracked = mutableListOf<String>()
        val tracker = object : AnalyticsTracker {
            override fun track(context: Context, event: AnalyticsEvent, analyticsContext: AnalyticsContext?) {
                tracked += event.name
            }
        }
        val intent = PendingIntent.getActivity(app, 0, Intent(Intent.ACTION_MAIN), PendingIntent.FLAG_IMMUTABLE)
        val watcher = UsageAccessListener(UsagePermissionObserver, intent, tracker, app, null, appOps)
        watcher.onOpChanged(AppOpsManager.OPSTR_CAMERA, app.packageName)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("usage_permission_callback_called"), tracked)
    }
}
