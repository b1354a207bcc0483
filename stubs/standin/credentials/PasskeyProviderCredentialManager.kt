// Stand-in for the passkey provider behind androidx.credentials.CredentialManager (a sign-in service on the device):
// answers create and get requests for public-key credentials with WebAuthn JSON computed from the request's options.
package standin.credentials

import android.app.PendingIntent
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CreatePasswordResponse
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PasswordCredential
import androidx.credentials.PrepareGetCredentialResponse
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import org.json.JSONObject
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.util.UUID
import java.util.concurrent.Executor

class PasskeyProviderCredentialManager : CredentialManager {
    /** How the provider answers: as a user who confirms, cancels, picks a password, or never decides. */
    enum class Mode { CONFIRM, CANCEL, PASSWORD, HANG }

    class Passkey(val id: String, val rpId: String, val userId: String, val userName: String, val keys: KeyPair) {
        var signCount = 0
    }

    @Volatile var mode = Mode.CONFIRM
    val passkeys: MutableList<Passkey> = java.util.Collections.synchronizedList(mutableListOf())
    @Volatile var requests = 0
        private set
    @Volatile var cancellations = 0
        private set

    override fun createCredentialAsync(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        requests++
        val options = JSONObject((request as CreatePublicKeyCredentialRequest).requestJson)
        val user = options.getJSONObject("user")
        when (mode) {
            Mode.CANCEL -> executor.execute { callback.onError(CreateCredentialCancellationException()) }
            Mode.PASSWORD -> executor.execute { callback.onResult(CreatePasswordResponse()) }
            Mode.HANG -> cancellationSignal?.setOnCancelListener { cancellations++ }
            Mode.CONFIRM -> {
                val rpId = options.getJSONObject("rp").getString("id")
                val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
                val passkey = Passkey(b64(uuidBytes()), rpId, user.getString("id"), user.getString("name"), keys)
                passkeys.add(passkey)
                val clientData = clientData("webauthn.create", options.getString("challenge"), rpId)
                val response = JSONObject()
                    .put("clientDataJSON", b64(clientData))
                    .put("attestationObject", b64(authenticatorData(passkey) + keys.public.encoded))
                val json = credentialJson(passkey, response)
                executor.execute { callback.onResult(CreatePublicKeyCredentialResponse(json)) }
            }
        }
    }

    override fun getCredentialAsync(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        requests++
        val options = JSONObject((request.credentialOptions[0] as GetPublicKeyCredentialOption).requestJson)
        val rpId = options.getString("rpId")
        val allowed = options.optJSONArray("allowCredentials")
        val allowedIds = (0 until (allowed?.length() ?: 0)).map { allowed!!.getJSONObject(it).getString("id") }
        val passkey = passkeys.lastOrNull { it.rpId == rpId && (allowedIds.isEmpty() || it.id in allowedIds) }
        when {
            mode == Mode.HANG -> cancellationSignal?.setOnCancelListener { cancellations++ }
            mode == Mode.CANCEL -> executor.execute { callback.onError(GetCredentialCancellationException()) }
            passkey == null -> executor.execute { callback.onError(NoCredentialException()) }
            mode == Mode.PASSWORD -> executor.execute {
                callback.onResult(GetCredentialResponse(PasswordCredential(passkey.userName, b64(uuidBytes()))))
            }
            else -> {
                passkey.signCount++
                val clientData = clientData("webauthn.get", options.getString("challenge"), rpId)
                val authData = authenticatorData(passkey)
                val signature = Signature.getInstance("SHA256withECDSA").run {
                    initSign(passkey.keys.private)
                    update(authData + sha256(clientData))
                    sign()
                }
                val response = JSONObject()
                    .put("clientDataJSON", b64(clientData))
                    .put("authenticatorData", b64(authData))
                    .put("signature", b64(signature))
                    .put("userHandle", passkey.userId)
                val json = credentialJson(passkey, response)
                executor.execute { callback.onResult(GetCredentialResponse(PublicKeyCredential(json))) }
            }
        }
    }

    /**
     * Prepared requests, clearing credential state and the settings intent all throw
     * UnsupportedOperationException in this stub, while the real CredentialManager supports each
     * of them.
     */
    override fun getCredentialAsync(
        context: Context,
        pendingGetCredentialHandle: PrepareGetCredentialResponse.PendingGetCredentialHandle,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) = throw UnsupportedOperationException("prepared requests")

    override fun prepareGetCredentialAsync(
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException>,
    ) = throw UnsupportedOperationException("prepared requests")

    override fun clearCredentialStateAsync(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = throw UnsupportedOperationException("credential state")

    override fun createSettingsPendingIntent(): PendingIntent = throw UnsupportedOperationException("settings")

    private fun credentialJson(passkey: Passkey, response: JSONObject): String = JSONObject()
        .put("id", passkey.id)
        .put("rawId", passkey.id)
        .put("type", "public-key")
        .put("authenticatorAttachment", "platform")
        .put("response", response)
        .put("clientExtensionResults", JSONObject())
        .toString()

    private fun clientData(type: String, challenge: String, rpId: String): ByteArray =
        JSONObject().put("type", type).put("challenge", challenge).put("origin", "https://$rpId").toString().toByteArray()

    /** rpIdHash, flags (user present and verified, attested data on create) and the signature counter. */
    private fun authenticatorData(passkey: Passkey): ByteArray = ByteBuffer.allocate(37)
        .put(sha256(passkey.rpId.toByteArray()))
        .put(if (passkey.signCount == 0) 0x45.toByte() else 0x05.toByte())
        .putInt(passkey.signCount)
        .array()

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun uuidBytes(): ByteArray = UUID.randomUUID().let {
        ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array()
    }

    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
