/*
 * Fetches config, then activates every experiment named in the resulting assignments, awaiting
 * each step before the next.
 */
package io.belriza.config

import io.belriza.identity.RetryableTask

internal class FetchAndActivateTask(
  private val remoteConfig: BelrizaRemoteConfig
): RetryableTask {

  override suspend fun execute(): Any? {

    remoteConfig.fetch().await()

    val assignments = remoteConfig.getAll()
    // When there are no assignments, nothing is activated.
    val experimentIds = assignments?.map { it.experimentId } ?: return null

    remoteConfig.activate(experimentIds).await()
    return null
  }
}
