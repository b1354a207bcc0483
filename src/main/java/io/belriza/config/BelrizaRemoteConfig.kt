/*
 * Exposes remote configuration to the app. Fetching goes through ConfigRepository and activation
 * through ExperimentActivator, both built on the same ConfigStore. Every network operation first
 * checks the shared tracking flag and returns an already failed future when it is off. Reads skip
 * that check and parse stored string values into typed results, giving null when a key is missing
 * or unparsable.
 */
package io.belriza.config

import android.content.Context
import io.belriza.AsyncFuture
import io.belriza.DatabaseInterface
import io.belriza.TaskExecutor
import io.belriza.HttpClient
import io.belriza.exceptions.SdkNotTrackingException
import io.belriza.identity.DeviceInfo
import io.belriza.identity.FailedAsyncFuture
import io.belriza.identity.SdkFirstInitializationTimestampRepo
import io.belriza.version.VersionBundle as SdkVersion
import io.belriza.log.Logger
import io.belriza.timing.InstallTimeReader
import java.util.concurrent.atomic.AtomicBoolean

class BelrizaRemoteConfig(
  context: Context,
  private val isTracking: AtomicBoolean,
  attributionParams: AttributionParams,
  sdkFirstInitializationTimestampRepo: SdkFirstInitializationTimestampRepo,
  private val taskExecutor: TaskExecutor,
  httpClient: HttpClient,
  logger: Logger,
) : RemoteConfig {

  /**
   * Shared by the fetch and activation retries so both follow one schedule.
   */
  private val retryTimeouts = listOf(10, 20, 30)

  private val installTimeReader = InstallTimeReader(
    context,
    attributionParams.attributionDatabase,
    sdkFirstInitializationTimestampRepo,
    logger
  )

  private val configStore = ConfigStore(context)

  private val configRepository = ConfigRepository(
    configStore,
    taskExecutor,
    httpClient,
    attributionParams,
    installTimeReader,
    logger,
    retryTimeouts
  )

  private val activator = ExperimentActivator(
    configStore,
    taskExecutor,
    httpClient,
    attributionParams,
    logger,
    retryTimeouts
  )

  override fun activate(experiments: List<String>) = when (isTracking.get()) {
    false -> FailedAsyncFuture(SdkNotTrackingException())
    true -> activator.activate(experiments)
  }

  override fun fetch() = when (isTracking.get()) {
    false -> FailedAsyncFuture(SdkNotTrackingException())
    true -> configRepository.fetch()
  }

  override fun fetchAndActivate() = when (isTracking.get()) {
    false -> FailedAsyncFuture(SdkNotTrackingException())
    // The tracking flag is checked here and again by fetch and activate inside the task.
    true -> taskExecutor.submit(FetchAndActivateTask(this))
  }

  override fun getAll() = configRepository.getAll()

  /**
   * Trims and lowercases before matching, so " TRUE " gives true, while "yes" or "1" gives null.
   */
  override fun getBoolean(configKey: String) = configRepository.getValue(configKey)?.let {
    when (it.trim().lowercase()) {
      "true" -> true
      "false" -> false
      else -> null
    }
  }

  override fun getDouble(configKey: String) = configRepository.getValue(configKey)?.toDoubleOrNull()

  /**
   * "1.5" gives null here, because toIntOrNull accepts only whole numbers, while getDouble would
   * return 1.5.
   */
  override fun getInt(configKey: String) = configRepository.getValue(configKey)?.toIntOrNull()

  override fun getLong(configKey: String) = configRepository.getValue(configKey)?.toLongOrNull()

  override fun getString(configKey: String) = configRepository.getValue(configKey)

  override fun setConfig(settings: BelrizaRemoteConfigSettings) {
    configRepository.updateSettings(settings)
  }

  /**
   * The ids are supplied as providers returning futures, so they are resolved at request time when
   * ActivateTask awaits them.
   */
  data class AttributionParams(
    val installInstanceIdProvider: () -> AsyncFuture,
    val userIdProvider: () -> AsyncFuture,
    val advertiserIdProvider: () -> AsyncFuture,
    val attributionDatabase: DatabaseInterface,
    val deviceInfo: DeviceInfo,
    val sdkVersion: SdkVersion,
  )
}
