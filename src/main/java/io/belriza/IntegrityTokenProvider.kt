/*
 * Obtains Play Integrity standard tokens and shares one in-flight or recent result among callers.
 * requestToken keeps a single AsyncFuture and submits a new task only when none exists or a
 * finished one has expired. The task chain is RetryingIntegrityTask around RetryingTask around
 * IntegrityTokenRequester. The requester first checks stored config, then gets a
 * StandardIntegrityTokenProvider and requests a token bound to a hash of the install instance id
 * and the integrity secret. Once a token provider is prepared it is written back to tokenProvider,
 * so later requesters reuse it instead of preparing again.
 */
package io.belriza

import android.content.Context
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityException
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest
import io.belriza.exceptions.IntegrityException
import io.belriza.identity.DeviceInfo
import io.belriza.identity.IntegrityResult
import io.belriza.identity.RetryableTask
import io.belriza.log.Logger
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class IntegrityTokenProvider(
    private val taskExecutor: TaskExecutor,
    private val context: Context,
    private val deviceInfo: DeviceInfo,
    initialTokenProvider: StandardIntegrityTokenProvider?,
    private val retryConfig: List<Int>
) {
    /**
     * Last submitted request, shared by every requestToken call. Only read and replaced inside the
     * synchronized requestToken.
     */
    private var tokenFuture: AsyncFuture? = null
    /**
     * Written by IntegrityTokenRequester.getTokenProvider after it prepares a provider. When
     * non-null it is the first choice for every later token request.
     */
    var tokenProvider: StandardIntegrityTokenProvider? = initialTokenProvider

    /**
     * Synchronized so that concurrent callers see the same tokenFuture and at most one new task is
     * submitted per expiry. A future that is still running is returned as is, so callers join the
     * pending request rather than starting another.
     */
    @Synchronized
    fun requestToken(
        logger: Logger,
        installInstanceIdFuture: AsyncFuture,
        integritySecretFuture: AsyncFuture,
        databaseInterface: DatabaseInterface,
        integrityTokenRequester: IntegrityTokenRequester?
    ): AsyncFuture {
        var future = tokenFuture
        // A finished request is reused until its result has expired.
        if (future == null || (future.isDone && isExpired(future))) {
            // An injected requester is used when given; otherwise a fresh one is built with this
            // instance, so it can read and update tokenProvider.
            future = taskExecutor.submit(
                RetryingIntegrityTask(
                    RetryingTask(
                        integrityTokenRequester ?: IntegrityTokenRequester(
                            context,
                            logger,
                            integritySecretFuture,
                            installInstanceIdFuture,
                            databaseInterface,
                            this
                        ),
                        deviceInfo,
                        logger,
                        ErrorClassifier.create(),
                        null,
                        retryConfig
                    ), logger
                )
            )
            // Stored before returning so the next call can reuse this future until it expires.
            tokenFuture = future
        }
        return future
    }

    /**
     * Called only on a finished future, so the zero wait returns at once. Any failure counts as
     * expired, which makes a failed request get resubmitted on the next call. Example: timestamp
     * 1000 and now 301000 gives 300000, which is not below 300000, so the result is expired.
     */
    private fun isExpired(future: AsyncFuture): Boolean {
        return try {
            val result = future.get(0, TimeUnit.MILLISECONDS) as IntegrityResult?
            // Results older than five minutes count as expired.
            System.currentTimeMillis() - result!!.timestampMillis >= 300000L
        } catch (e: ExecutionException) {
            true
        } catch (e: TimeoutException) {
            true
        } catch (e: InterruptedException) {
            true
        }
    }

    /**
     * Outer task that turns failures into results, so the submitted future completes with an
     * IntegrityResult instead of failing. Exceptions that are not IntegrityException are logged
     * and wrapped as retryable code 1000.
     */
    internal class RetryingIntegrityTask(
        private val retryingTask: RetryableTask,
        private val logger: Logger
    ) : RetryableTask {
        override suspend fun execute(): IntegrityResult {
            return try {
                retryingTask.execute() as IntegrityResult
            } catch (integrityException: IntegrityException) {
                IntegrityResult(exception = integrityException)
            } catch (exception: Exception) {
                logger.warn("Integrity provider throwing unknown exception", exception)
                IntegrityResult(
                    exception = IntegrityException(
                        1000,
                        true,
                        exception.message,
                        exception.cause
                    )
                )
            }
        }
    }

    /**
     * Performs one token attempt. A retryable IntegrityException is rethrown so the enclosing
     * RetryingTask can see it. A non-retryable one is returned inside the result. Any other
     * exception is rethrown as a retryable IntegrityException with code 1000.
     */
    internal open class IntegrityTokenRequester(
        private val context: Context,
        private val logger: Logger,
        private val integritySecretFuture: AsyncFuture,
        private val installInstanceIdFuture: AsyncFuture,
        private val databaseInterface: DatabaseInterface,
        private val integrityTokenProvider: IntegrityTokenProvider
    ) : RetryableTask {
        override suspend fun execute(): IntegrityResult {
            return try {
                // Awaited first, so a failed install id future ends the attempt in the catch block
                // before storage is touched.
                val installInstanceId = installInstanceIdFuture.await() as String

                // use closes the config storage even when hasStoredToken throws.
                val hasToken = databaseInterface.openConfigStorage().use {
                    it.hasStoredToken()
                }

                // With a token already stored, the result is IntegrityResult(true) and no provider
                // is prepared or asked for a token.
                if (hasToken) return IntegrityResult(true)

                val provider = getTokenProvider(
                    cachedTokenProvider,
                    integrityTokenProvider.tokenProvider,
                    context
                )
                // The request hash ties the token to this install and secret; awaiting the secret
                // can also fail into the catch block.
                requestTokenWithHash(
                    provider,
                    composeRequestHash(
                        integritySecretFuture.await() as String, installInstanceId
                    )
                )
            } catch (exception: Exception) {
                logger.warn("Unable to get integrity token", exception)
                if (exception is IntegrityException) {
                    if (exception.isRetryAbleErrorCode) throw exception
                    IntegrityResult(exception = exception)
                } else {
                    throw IntegrityException(
                        1000,
                        true,
                        exception.message,
                        exception.cause
                    )
                }
            }
        }

        /**
         * Prepares a StandardIntegrityTokenProvider by bridging the Play task callbacks into a
         * suspend call. The AtomicBoolean lets only the first callback resume the continuation,
         * because resuming it twice throws.
         */
        suspend fun requestStandardToken(context: Context): StandardIntegrityTokenProvider =
            suspendCoroutine { continuation ->
                val gotToken = AtomicBoolean()
                val integrityManager: StandardIntegrityManager = IntegrityManagerFactory.createStandard(context)
                val task = integrityManager
                    .prepareIntegrityToken(
                        PrepareIntegrityTokenRequest.builder()
                            .setCloudProjectNumber(782357577593L)
                            .build()
                    )
                val onProviderReceived: (StandardIntegrityTokenProvider) -> Unit = { tokenProvider ->
                    if (!gotToken.getAndSet(true)) {
                        continuation.resume(tokenProvider)
                    }
                }
                task.addOnSuccessListener(onProviderReceived)
                    .addOnFailureListener { exception ->
                        val integrityException = if (exception is StandardIntegrityException)
                            // A StandardIntegrityException keeps its own error code, and its
                            // retryability comes from retryableErrorCodes. Other failures become
                            // retryable code 1000.
                            IntegrityException(
                                exception.errorCode,
                                isRetryableErrorCode(exception.errorCode),
                                exception.message,
                                exception.cause
                            )
                        else IntegrityException(
                            1000,
                            true,
                            exception.message,
                            exception.cause
                        )
                        if (!gotToken.getAndSet(true)) {
                            continuation.resumeWithException(integrityException)
                        }
                    }
            }

        /**
         * Asks the provider for a token bound to requestHash and suspends until the first success
         * or failure callback.
         */
        private suspend fun requestTokenWithHash(
            provider: StandardIntegrityTokenProvider,
            requestHash: String
        ): IntegrityResult {
            return suspendCoroutine { continuation ->
                val gotToken = AtomicBoolean()

                val task = provider.request(
                    StandardIntegrityTokenRequest.builder()
                        .setRequestHash(requestHash)
                        .build()
                )
                val onTokenReceived: (StandardIntegrityToken) -> Unit = { standardIntegrityToken ->
                    if (!gotToken.getAndSet(true)) {
                        val token = standardIntegrityToken.token()
                        // A null or empty token does not throw. It resumes with a result holding a
                        // non-retryable code 1000 exception, so execute returns it instead of
                        // retrying.
                        if (token != null && token.isNotEmpty()) {
                            continuation.resume(
                                IntegrityResult(
                                    token = standardIntegrityToken.token()
                                )
                            )
                        } else {
                            // Picks the message by case: an empty string gives the empty-value
                            // text, and null gives the null-value text.
                            val message = token?.let {
                                "Received token with empty token value"
                            } ?: "Received token with null token value"
                            continuation.resume(
                                IntegrityResult(
                                    token = token,
                                    exception = IntegrityException(
                                        1000,
                                        false,
                                        message,
                                        Throwable(message)
                                    )
                                )
                            )
                        }
                    }
                }
                task.addOnSuccessListener(onTokenReceived)
                    .addOnFailureListener { exception ->
                        val integrityException = if (exception is StandardIntegrityException)
                            // Same mapping as in requestStandardToken, so both steps report
                            // failures with the same codes and retry flags.
                            IntegrityException(
                                exception.errorCode,
                                isRetryableErrorCode(exception.errorCode),
                                exception.message,
                                exception.cause
                            )
                        else IntegrityException(
                            1000,
                            true,
                            exception.message,
                            exception.cause
                        )
                        if (!gotToken.getAndSet(true)) {
                            continuation.resumeWithException(integrityException)
                        }
                    }
            }
        }

        // Prefers the provider already held, then the cached one; otherwise prepares and stores a new one.
        private suspend fun getTokenProvider(
            cachedProvider: StandardIntegrityTokenProvider?,
            currentProvider: StandardIntegrityTokenProvider?,
            context: Context
        ): StandardIntegrityTokenProvider {
            if (currentProvider != null) return currentProvider
            if (cachedProvider != null) return cachedProvider
            // Only reached when neither provider exists. Storing the result on the outer instance
            // lets later requests skip preparation.
            val provider = requestStandardToken(context)
            integrityTokenProvider.tokenProvider = provider
            return provider
        }

        /**
         * Example: install id "abc" and secret "s" give "abc:s".
         */
        private fun composeRequestHash(secret: String, installInstanceId: String): String {
            return "$installInstanceId:$secret"
        }

        /**
         * Looks up the code in the companion's retryableErrorCodes; any code not listed counts as
         * final.
         */
        private fun isRetryableErrorCode(errorCode: Int): Boolean {
            return retryableErrorCodes.contains(errorCode)
        }
    }

    /**
     * Shared by all instances. cachedTokenProvider can only be assigned inside the companion, and
     * getTokenProvider reads it as the second choice after tokenProvider.
     */
    internal companion object IntegrityTokenProviderCompanion {
        var cachedTokenProvider: StandardIntegrityTokenProvider? = null
            private set

        // Error codes after which a failed request is worth retrying.
        val retryableErrorCodes = listOf(
            -3,
            -8,
            -12,
            -18,
            -100,
            -102,
            -19
        )
    }
}
