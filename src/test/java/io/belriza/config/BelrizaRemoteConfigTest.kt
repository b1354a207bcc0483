/*
 * Exercises RemoteConfig against the loopback server. A fetch sends the install id, SDK version
 * and timestamps, and stores the assignments that the typed getters then read. Activate posts
 * experiment ids and marks them no longer pending, and the minimum fetch interval answers from
 * storage. Calls fail while the SDK is not tracking, and a corrupt stored SDK config is logged
 * without effect. experiments() sets the server's assignments before the SDK is built.
 */
package io.belriza.config

import io.belriza.DatabaseInterface
import io.belriza.HttpException
import io.belriza.SdkTestBase
import io.belriza.exceptions.SdkNotTrackingException
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BelrizaRemoteConfigTest : SdkTestBase() {
    /**
     * Joins the raw JSON strings into one array literal, so each argument must be a complete
     * object.
     */
    private fun experiments(vararg e: String) = server.setExperiments(JSONArray(e.joinToString(",", "[", "]")))

    /**
     * Pairs of experiment id and pending flag, in stored order; getAll must not be null here.
     */
    private fun RemoteConfig.pending() = getAll()!!.map { it.experimentId to it.isPending }

    @Test
    fun fetchStoresTheAssignmentsAndTheGettersReadThem() {
        experiments(
            """{"experimentId":"e1","configKey":"flag","variants":[" TRUE "]}""",
            """{"experimentId":"e2","configKey":"word","variants":["yes"],"pending":false}""",
            """{"experimentId":"e3","configKey":"ratio","variants":["1.5"]}""",
            """{"experimentId":"e4","configKey":"count","variants":["42"]}""",
        )
        val config = build().getRemoteConfig()
        config.fetch().value()
        val sent = server.requests("/remote-config/fetch").single()
        assertEquals(sent.installId(), sdks[0].getInstallInstanceId().value())
        assertEquals("1.0.0", sent.body.getString("sdkVersion"))
        // The request carries the current time and the first-init time, and now is never the
        // earlier one.
        assertTrue(sent.body.getLong("now") >= sent.body.getLong("sdkFirstInit"))

        // The stored " TRUE " reads as true, so booleans are trimmed and case-insensitive; "yes"
        // gives null from getBoolean but is still a valid string.
        assertEquals(true, config.getBoolean("flag"))
        assertNull(config.getBoolean("word"))
        assertEquals("yes", config.getString("word"))
        assertEquals(1.5, config.getDouble("ratio")!!, 0.0)
        // 1.5 reads as a double but not as an int.
        assertNull(config.getInt("ratio"))
        assertEquals(42L, config.getLong("count"))
        assertNull(config.getString("missing"))
        // An assignment is pending unless the server sends "pending":false.
        assertEquals(listOf("e1" to true, "e2" to false, "e3" to true, "e4" to true), config.pending())
        assertEquals(Assignment("word", "yes", "e2", false), config.getAll()!![1])

        // Inside the minimum fetch interval the stored assignments answer; with none set, the server does.
        config.setConfig(BelrizaRemoteConfigSettings(3600))
        // With a one-hour interval the fetch resolves to the stored list and no request goes out.
        assertEquals(config.getAll(), config.fetch().value())
        assertEquals(1, server.requests("/remote-config/fetch").size)
        // An interval of 0 lets every fetch reach the server.
        config.setConfig(BelrizaRemoteConfigSettings(0))
        config.fetch().value()
        assertEquals(2, server.requests("/remote-config/fetch").size)
    }

    @Test
    fun activationPostsTheExperimentIdsAndRewritesTheStoredAssignments() {
        experiments(
            """{"experimentId":"e1","configKey":"a","variants":["x"]}""",
            """{"experimentId":"e2","configKey":"b","variants":["y"]}""",
        )
        val config = build().getRemoteConfig()
        config.fetch().value()
        config.activate(listOf("e1")).value()
        val sent = server.requests("/remote-config/activate").single()
        assertEquals("""["e1"]""", sent.body.getJSONArray("experimentIds").toString())
        assertEquals("""["e1"]""", server.install(sent.installId()).getJSONArray("activated").toString())
        // Only e1 stops being pending; e2 is untouched.
        assertEquals(listOf("e1" to false, "e2" to true), config.pending())

        // An empty list resolves without any request.
        config.activate(emptyList()).value()
        assertEquals(1, server.requests("/remote-config/activate").size)

        // Refused (4xx): not retried, nothing rewritten.
        assertEquals(400, (failure(config.activate(listOf("e2", "gone"))) as HttpException).statusCode)
        assertEquals(2, server.requests("/remote-config/activate").size)
        assertEquals(listOf("e1" to false, "e2" to true), config.pending())

        // Fetch again (both pending), then activate everything fetched.
        config.fetchAndActivate().value()
        assertEquals(2, server.requests("/remote-config/fetch").size)
        // Index 2 is the third activate request, made by fetchAndActivate, and it lists every
        // fetched id in order.
        assertEquals("""["e1","e2"]""", server.requests("/remote-config/activate")[2].body.getJSONArray("experimentIds").toString())
        assertEquals(listOf("e1" to false, "e2" to false), config.pending())
    }

    @Test
    fun whileNotTrackingFetchAndActivateFail() {
        experiments("""{"experimentId":"e1","configKey":"a","variants":["x"]}""")
        // With manual start and no start() call the SDK is not tracking. Every remote-config call
        // fails with SdkNotTrackingException, nothing is stored and no fetch reaches the server.
        val sdk = build { setManualStart(true) }
        val config = sdk.getRemoteConfig()
        assertTrue(failure(config.fetch()) is SdkNotTrackingException)
        assertTrue(failure(config.activate(listOf("e1"))) is SdkNotTrackingException)
        assertTrue(failure(config.fetchAndActivate()) is SdkNotTrackingException)
        assertNull(config.getAll())
        assertTrue(server.requests("/remote-config/fetch").isEmpty())
        // Once started, the same config object fetches normally.
        sdk.start()
        config.fetch().value()
        assertEquals("x", config.getString("a"))
    }

    @Test
    fun anUnparsableStoredSdkConfigIsLoggedAndChangesNothing() {
        // A truncated JSON value goes straight into config storage before the build, so it is what
        // the SDK reads as its stored config.
        DatabaseInterface(app).openConfigStorage().use { it.writeConfig("{\"sdkConfig\":") }
        server.setTestGroups("A")
        val sdk = build { setManualStart(true); setLoggingEnabled(true) }
        // The parse error yields no future, so the test polls the log for the message.
        waitFor { ShadowLog.getLogs().any { it.msg.startsWith("Failed to parse stored SDK config") } }
        // The test-group request still works, showing the bad config switched nothing off.
        assertEquals("A", sdk.getTestGroupId().value())
    }
}
