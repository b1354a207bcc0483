/*
 * Removes duplicate concurrent requests for the same install and user pair. A caller offers its
 * future. If one is already pending for that key, the caller gets that future back and should use
 * it instead of its own. Custom-user and Firebase ids go to separate registries, so their keys
 * never meet. An entry is dropped once its future resolves or rejects, so a later call with the
 * same pair registers fresh.
 */
package io.belriza

internal class PendingRegistry {
    private val pendingFutures: MutableMap<String, AsyncFuture> = HashMap()

    private fun removeFuture(key: String) {
        synchronized (pendingFutures) {
            pendingFutures.remove(key)
        }
    }

    private fun buildKey(installId: String, userId: String): String {
        // Joins the two ids with a colon, for example "i1" and "u9" give "i1:u9".
        return "$installId:$userId"
    }

    // Returns the future already pending for this key, or null after registering the given one.
    private fun registerFuture(installId: String, userId: String, future: AsyncFuture): AsyncFuture? {
        val key = buildKey(installId, userId)
        synchronized (pendingFutures) {
            pendingFutures[key]?.let { return it }

            pendingFutures[key] = future
        }

        // The callback is attached after the lock is released. removeFuture takes the lock itself
        // when the future completes.
        future.registerCallback(object : Callback {
            override fun reject(exception: Throwable) {
                removeFuture(key)
            }

            override fun resolve(response: Any?) {
                removeFuture(key)
            }
        })

        return null
    }

    companion object {
        /**
         * Separate instances mean an id used by both schemes does not share an entry.
         */
        private val customUserInstance = PendingRegistry()
        private val firebaseInstance = PendingRegistry()

        fun registerCustomUserFuture(
            installId: String,
            customUserId: String,
            future: AsyncFuture
        ): AsyncFuture? {
            return customUserInstance.registerFuture(installId, customUserId, future)
        }

        fun registerFirebaseFuture(
            installId: String,
            firebaseAppInstanceId: String,
            future: AsyncFuture
        ): AsyncFuture? {
            return firebaseInstance.registerFuture(installId, firebaseAppInstanceId, future)
        }
    }
}
