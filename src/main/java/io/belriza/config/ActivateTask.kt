/*
 * Reports activation of the given experiment ids to the server, sending install instance,
 * advertiser and user ids, then marks matching stored assignments as no longer pending once the
 * request succeeds.
 */
package io.belriza.config

import io.belriza.attribution.AdvertiserIdInfo
import io.belriza.identity.RetryableTask
import io.belriza.identity.SetVariantRequest

internal class ActivateTask(
  private val experimentIds: List<String>,
  private val activator: ExperimentActivator
) : RetryableTask {

  override suspend fun execute(): Any? {

    // An empty list sends no request and leaves stored assignments untouched.
    if (experimentIds.isEmpty()) return null

    val installInstanceId = activator.attributionParams.installInstanceIdProvider().await() as String
    val postData = SetVariantRequest(installInstanceId, experimentIds)
    val result = activator.httpClient.postActivation(
      activator.logger,
      postData,
      (activator.attributionParams.advertiserIdProvider().await() as AdvertiserIdInfo).advertiserId,
      activator.attributionParams.userIdProvider().await() as String,
      installInstanceId
    )

    if (result.isSuccess) {
      activator.writeActivatedAssignments(experimentIds)
    } else {
      // Rethrowing lets the caller, here the RetryingTask built in ExperimentActivator, see the
      // failure; nothing is marked in that case.
      result.exceptionOrNull()?.let { throw it }
    }
    return null
  }
}
