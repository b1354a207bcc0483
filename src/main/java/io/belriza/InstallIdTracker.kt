/*
 * Keeps the install id and user id, both persisted through the database interface and run as tasks
 * on the executor. The install id is read once under a mutex, or generated and inserted if
 * missing, and then cached in a volatile field. When a different install id is announced, the
 * custom and Firebase attribution ids stored for it are published again through their managers.
 */
package io.belriza

import android.content.Context
import io.belriza.identity.RetryableTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

internal class InstallIdTracker(
    private val taskExecutor: TaskExecutor,
    private val context: Context,
    private val databaseInterface: DatabaseInterface,
    private val customIdManager: CustomIdManager,
    private val firebaseIdManager: FirebaseIdManager,
) {


    /**
     * Written from executor tasks and IO coroutines and read across threads. It stays null until
     * installIdFuture's task runs or a change is launched.
     */
    @Volatile
    private var installId: String? = null

    /**
     * Serializes the read, generate and insert steps, so concurrent installIdFuture tasks cannot
     * each store a different new id.
     */
    private val mutex = Mutex()


    /**
     * Every call submits a new UserIdLoader, so the stored user id is read again each time.
     */
    @Synchronized
    fun userIdFuture(): AsyncFuture = taskExecutor.submit(UserIdLoader(databaseInterface))

    // Reads the stored install id; a new one is generated and stored when none exists yet.
    fun installIdFuture(): AsyncFuture =
        taskExecutor.submit(
            object : RetryableTask {
                override suspend fun execute(): Any = mutex.withLock {
                    var value = databaseInterface.openStorage().use { storage ->
                        storage.readInstallId()
                    }
                    // The cache takes the read value even when it is null or empty, and is
                    // overwritten below when an id is generated.
                    installId = value
                    if (value.isNullOrEmpty()) {
                        val generated = UUID.randomUUID().toString()
                        installId = generated
                        value = generated
                        insertInstallId(generated)
                    }
                    // Never null here, because value is either the non-empty stored id or the
                    // generated one.
                    value!!
                }
            }
        )



    /**
     * Looks up both attribution stores under the new install id. Each id found is published with
     * the "installId changed" trigger, so both, one or neither manager may be called.
     */
    fun applyInstallIdChange(
        newInstallId: String,
        userIdFuture: AsyncFuture,
        advertiserIdInfoFuture: AsyncFuture,
    ) {
        val customIdStore = AttributionCustomUserIdStore.getInstance()
        val storedCustomId = customIdStore.getStoredId(context, newInstallId)

        val firebaseStore = FirebaseAttributionStore.instance
        val storedFirebaseId = firebaseStore.getStoredId(context, newInstallId)

        if (storedCustomId != null) {
            customIdManager.onInstallIdChanged(
                customId = storedCustomId,
                userIdFuture = userIdFuture,
                installIdTracker = this,
                advertiserIdInfoFuture = advertiserIdInfoFuture,
                trigger = "installId changed",
            )
        }

        if (storedFirebaseId != null) {
            firebaseIdManager.publish(
                installIdTracker = this,
                request = FirebaseIdManager.FirebaseIdRequest(
                    userIdFuture = userIdFuture,
                    advertiserIdInfoFuture = advertiserIdInfoFuture,
                    firebaseAttributionId = storedFirebaseId,
                ),
                trigger = "installId changed",
            )
        }
    }


    fun launchInstallIdChange(
        newInstallId: String,
        userIdFuture: AsyncFuture,
        advertiserIdInfoFuture: AsyncFuture,
    ) {
        // Runs on a new IO scope and returns at once, so callers do not wait for the check or the
        // publishing.
        CoroutineScope(Dispatchers.IO).launch {
            // A repeated announcement of the cached id does nothing. While the cache is still
            // null, any id counts as a change.
            if (newInstallId == installId) return@launch

            installId = newInstallId
            applyInstallIdChange(newInstallId, userIdFuture, advertiserIdInfoFuture)
        }
    }


    /**
     * Used only for the first id generated when none is stored; the user id is stored by
     * updateUserId.
     */
    private suspend fun insertInstallId(value: String) {
        databaseInterface.openStorage().use { storage ->
            storage.insert(value)
        }
    }

    /**
     * Overwrites the stored user id, which UserIdLoader later reads back.
     */
    suspend fun updateUserId(value: String) {
        databaseInterface.openStorage().use { storage ->
            storage.update(value)
        }
    }

    class UserIdLoader(private val databaseInterface: DatabaseInterface) : RetryableTask {

        override suspend fun execute(): Any? {
            val existing = databaseInterface.openStorage().use { storage ->
                storage.readUserId()
            }
            // A missing or empty stored id gives null rather than a UUID. A malformed non-empty
            // value makes UUID.fromString throw.
            if (existing.isNullOrEmpty()) {
                return null
            }
            return UUID.fromString(existing)
        }
    }
}
