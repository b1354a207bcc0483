/*
 * Drives PasskeyFlow end to end against a local passkey server and a scripted credential manager.
 * The manager's mode decides whether it confirms, returns a password credential, cancels or hangs.
 * Every callback of register and login drops its value into one queue, so each test reads outcomes
 * in the order the flow delivered them. The lifecycle tests move a Robolectric activity through
 * recreate, pause, resume and destroy to check when a pending credential request is cancelled.
 */
package io.privonor.foundation

import android.app.Activity
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.executor.JoExecutorScope
import io.privonor.johttp.HttpError
import io.privonor.johttp.JoHttp
import io.privonor.logger.JoeLogger
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.PasskeyData
import io.privonor.passkey.PasskeyException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.credentials.PasskeyProviderCredentialManager
import standin.credentials.PasskeyProviderCredentialManager.Mode
import standin.passkey.PasskeyServer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PasskeyFlowTest {
    private val server = PasskeyServer()
    private val provider = PasskeyProviderCredentialManager()
    private val scope = JoExecutorScope.create("passkey") { _, _, e -> e.printStackTrace() }
    private val http = JoHttp.Builder(scope, Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()).build()
    private val flow = PasskeyFlow(
        PasskeyClient(http, JoeLogger(scope.cpu)), provider, scope, "sdk-hash", Duration.ofMillis(400), server.host,
    )
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val results = LinkedBlockingQueue<Any>()

    @After
    fun tearDown() {
        server.close()
        scope.shutdown()
    }

    /**
     * All three callbacks feed results. A successful registration yields the created PasskeyData
     * first and the finish message second, and a failure yields a PasskeyException.
     */
    private fun register() = controller.get().let { activity ->
        flow.register(activity, "ann@example.com", "pw", null, { results.add(it) }, { results.add(it) }, { results.add(it) })
    }

    private fun login(email: String) = flow.login(controller.get(), email, { results.add(it) }, { results.add(it) })

    /**
     * Waits up to 20 seconds and returns null when nothing arrived.
     */
    private fun next(): Any? = results.poll(20, TimeUnit.SECONDS)

    private fun failure() = next() as PasskeyException

    private fun nothingWithin(millis: Long) = assertNull(results.poll(millis, TimeUnit.MILLISECONDS))

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, until the provider has seen count requests,
     * so lifecycle changes happen only while a credential request is pending.
     */
    private fun awaitRequests(count: Int) {
        repeat(500) { if (provider.requests < count) Thread.sleep(10) }
        assertEquals(count, provider.requests)
    }

    @Test
    fun registrationCreatesPasskeyAndFinishesWithCredentialAndHash() {
        register()
        val created = next()
        // The created PasskeyData carries the rcUUID the server stored for that user.
        assertEquals(PasskeyData(server.users.getValue("ann@example.com").rcUUID), created)
        assertEquals("User was successfully registered.", next())
        // The last request received is registration finish. It must carry the sdk hash and the id
        // of the single passkey the provider holds.
        val finish = server.received.last().body
        assertEquals("sdk-hash", finish.getString("sdkHash"))
        assertEquals(provider.passkeys.single().id, finish.getJSONObject("response").getString("id"))
    }

    @Test
    fun loginWithRegisteredPasskeySendsHashHeaderAndGivesServerAnswer() {
        register(); next(); next()
        login("ann@example.com")
        val rcUUID = server.users.getValue("ann@example.com").rcUUID
        assertEquals(LoginFinish("Welcome back, ann@example.com", rcUUID), next())
        assertEquals("sdk-hash", server.received.last().sdkHashHeader)
    }

    @Test
    fun registrationFailuresReachOnFailureAsWorded() {
        // Only the next registration/start call fails, so later registrations in this test get
        // past that step.
        server.failNext("registration/start", 400)
        register()
        failure().let { assertEquals("Registration start request failed", it.message); assertTrue(it.cause is HttpError) }
        provider.mode = Mode.PASSWORD
        register()
        // In PASSWORD mode the provider answers with a non-passkey credential, and the flow
        // reports that through the exception's cause.
        assertEquals("Incorrect response type received for credential creation request.", failure().cause!!.message)
        provider.mode = Mode.CANCEL
        register()
        failure().cause!!.let {
            assertEquals("Credential creation failed.", it.message)
            assertTrue(it.cause is CreateCredentialCancellationException)
        }
        provider.mode = Mode.CONFIRM
        // Three 503 answers on finish: the passkey is still created first, then the failure
        // arrives after three finish attempts, as the count of 3 shows.
        server.failNext("registration/finish", 503, 503, 503)
        register()
        assertTrue(next() is PasskeyData)
        assertEquals("Registration finish request failed", failure().message)
        assertEquals(3, server.received.count { it.path == "registration/finish" })
    }

    @Test
    fun loginFailsForUnknownEmailUnknownPasskeyAndRejectedFinish() {
        // No user with this email is registered yet, so login start fails.
        login("bob@example.com")
        assertEquals("Login start request failed", failure().message)
        register(); next(); next()
        server.failNext("login/finish", 401)
        login("ann@example.com")
        assertEquals("Login finish request failed", failure().message)
        // With no stored passkeys the provider throws NoCredentialException, wrapped twice: first
        // in a cause with "Credential fetch failed.", then in the PasskeyException.
        provider.passkeys.clear()
        login("ann@example.com")
        failure().cause!!.let {
            assertEquals("Credential fetch failed.", it.message)
            assertTrue(it.cause is NoCredentialException)
        }
    }

    @Test
    fun destroyCancelsOnceButConfigurationChangeAndOtherActivitiesDoNot() {
        provider.mode = Mode.HANG
        register(); awaitRequests(1)
        // A configuration change through recreate and the destruction of an unrelated activity
        // must both leave the hanging request alone, and 600 ms of silence shows that.
        controller.recreate()
        Robolectric.buildActivity(Activity::class.java).setup().destroy()
        nothingWithin(600)
        register(); awaitRequests(2)
        // Destroying the owning activity cancels the pending request exactly once: one "User
        // canceled." failure, nothing more within 600 ms, and one provider cancellation.
        controller.pause().stop().destroy()
        assertEquals("User canceled.", failure().message)
        nothingWithin(600)
        assertEquals(1, provider.cancellations)
    }

    @Test
    fun resumeWithoutResultTimesOutButPauseStopsTheTimeout() {
        provider.mode = Mode.HANG
        register(); awaitRequests(1)
        // After pause, resume and pause again, the flow stays quiet for 700 ms, so a pause stops
        // whatever timeout the resume started. The final resume lets the timeout run out and
        // cancel the request.
        controller.pause().resume().pause()
        nothingWithin(700)
        controller.resume()
        assertEquals("User canceled.", failure().message)
        nothingWithin(600)
        assertEquals(1, provider.cancellations)
    }
}
