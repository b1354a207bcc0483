/*
 * Reads the SDK config stored in the local database in a background task started at construction.
 * If one exists, its rules are passed to the HTTP client. The task's handle is stored on the
 * client as storedRules. A missing config leaves the rules unchanged, and so does one that fails
 * to parse, which is only logged.
 */
package io.belriza

import io.belriza.identity.RetryableTask
import org.json.JSONObject

internal class RulesLoader(
    private val taskExecutor: TaskExecutor,
    private val databaseInterface: DatabaseInterface,
    private val logger: SdkLogger,
    private val httpClient: HttpClient
) {
    init {
        submitRulesTask()
    }

    private fun submitRulesTask() {
        httpClient.storedRules = taskExecutor.submit(RulesTask(databaseInterface, logger, httpClient))
    }

    class RulesTask(
        private val databaseInterface: DatabaseInterface,
        private val logger: SdkLogger,
        private val httpClient: HttpClient
    ) : RetryableTask {
        override suspend fun execute() {
            loadStoredConfig()?.let { remoteConfig ->
                logger.logConfig(remoteConfig)

                httpClient.updateRules(remoteConfig.sdkConfig.rules)
            }
        }

        private suspend fun loadStoredConfig(): RemoteConfig? {
            return try {
                var configJson: String? = null
                // use closes the storage even if readConfig throws. The result leaves the lambda
                // through the outer var.
                databaseInterface.openConfigStorage().use { configJson = it.readConfig() }
                val storedJson = configJson ?: return null

                RemoteConfig(JSONObject(storedJson))
            } catch (throwable: Throwable) {
                logger.warn("Failed to parse stored SDK config", throwable)
                null
            }
        }
    }
}
