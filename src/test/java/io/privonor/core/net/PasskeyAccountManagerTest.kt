/*
 * Drives PasskeyAccountManager, obtained from PlaytimeStudio, against a PasskeyServer, with
 * CoreDependencies pointed at that server and at one shared credential provider. Each login
 * reports through a callback into a queue. An unknown email falls back to registration. The rcUUID
 * the server creates is then kept both in the manager's passkey store and in lazy storage, and is
 * sent with later registrations.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.passkey.PasskeyData
import io.privonor.sdk.studio.PlaytimeStudio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.credentials.PasskeyProviderCredentialManager
import standin.passkey.PasskeyServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PasskeyAccountManagerTest {
    private val backend = TestBackend.reset()
    private val server = PasskeyServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A success is queued as the string "success", and an error as the exception itself.
     */
    private val outcomes = LinkedBlockingQueue<Any>()
    private val callback = object : PasskeyAuthCallback {
        override fun onSuccess() {
            outcomes.add("success")
        }

        override fun onError(e: Exception) {
            outcomes.add(e)
        }
    }

    @After
    fun close() = server.close()

    private fun PasskeyAccountManager.loginAs(email: String): Any? {
        login(activity, email, "pw", callback)
        // Returns null if no outcome arrives within 10 seconds.
        return outcomes.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun unknownAccountFallsBackToRegistrationAndKnownAccountLogsIn() {
        // Both overrides are set before the manager is obtained.
        CoreDependencies.passkeyHost = server.host
        val provider = PasskeyProviderCredentialManager()
        // The factory always returns the same provider instance.
        CoreDependencies.credentialManagerFactory = { provider }
        val manager = PlaytimeStudio.getPasskeyAccountManager(activity)

        assertEquals("success", manager.loginAs("ann@example.com"))
        val created = PasskeyData(server.users.getValue("ann@example.com").rcUUID)
        assertEquals(created, manager.passkeyStore.passkeyData)
        assertEquals(created, CoreDependencies.lazyStorage.value.getObject("rcp", PasskeyData::class.java))

        assertEquals("success", manager.loginAs("ann@example.com"))
        assertEquals("success", manager.loginAs("bob@example.com"))
        // First login: login/start falls over to registration. Second: login/start, then
        // login/finish. The other email: login/start, then registration again.
        val paths = "login/start registration/start registration/finish login/start login/finish login/start registration/start registration/finish"
        assertEquals(paths, server.received.joinToString(" ") { it.path })
        // Index 6 is the second registration/start, which carries the stored rcUUID; index 1, the
        // first one, was sent before anything was stored and has none.
        assertEquals(created.uuid, server.received[6].body.getString("rcUUID"))
        assertEquals(false, server.received[1].body.has("rcUUID"))
    }
}
