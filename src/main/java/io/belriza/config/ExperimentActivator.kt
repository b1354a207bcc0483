/*
 * Submits experiment activations to the task executor wrapped in retry logic. After a successful
 * report, it rewrites the stored assignments so the activated experiments are no longer pending.
 */
package io.belriza.config

import io.belriza.AsyncFuture
import io.belriza.ErrorClassifier
import io.belriza.HttpClient
import io.belriza.RetryingTask
import io.belriza.TaskExecutor
import io.belriza.identity.RetryableTask
import io.belriza.log.Logger
import io.belriza.timing.RemoteConfigStore
import org.json.JSONArray
import org.json.JSONObject

class ExperimentActivator(
  private val remoteConfigStore: RemoteConfigStore,
  private val taskExecutor: TaskExecutor,
  internal val httpClient: HttpClient,
  internal val attributionParams: BelrizaRemoteConfig.AttributionParams,
  internal val logger: Logger,
  private val retryTimeouts: List<Int>,
) {

  fun activate(experiments: List<String>): AsyncFuture {
    val task = createActivationTask(experiments)
    // Wraps ActivateTask so failures it rethrows can be retried on the shared timeouts using the
    // default error classifier.
    val retryingTask = RetryingTask(
      task,
      attributionParams.deviceInfo,
      logger,
      ErrorClassifier.defaultClassifier.classifier(),
      null,
      retryTimeouts
    )

    return taskExecutor.submit(retryingTask)
  }

  private fun createActivationTask(experiments: List<String>): RetryableTask =
    ActivateTask(experiments, this)

  // Flags the stored, pending assignments of the given experiments as no longer pending and persists them.
  internal fun writeActivatedAssignments(experimentIds: List<String>) {
    if (experimentIds.isEmpty()) return

    val assignments = remoteConfigStore.getAssignments() ?: return
    val experimentIds = experimentIds.toHashSet()

    var replaced = false
    // Example: stored entries for experiments A and B, with only A requested, end with A's pending
    // entries set to non-pending and B's left as they were.
    val list = assignments.values.map {
      if (it.isPending && experimentIds.contains(it.experimentId)) {
        replaced = true
        it.copy(isPending = false)
      } else it
    }

    // When nothing changed, the store is not rewritten.
    if (replaced.not()) {
      return
    }

    // Rebuilds the whole document in the shape parseAssignments reads, so unaffected entries are
    // kept when saving.
    val document = JSONArray().apply {
      list.forEach { put(it.toJson()) }
    }.let {
      JSONObject().put("assignments", it)
    }

    remoteConfigStore.save(document.toString())
  }
}
