/*
 * Carries the inputs FirebaseIdManager packs for AttributionPublisher.publishFirebaseId; the id is
 * read through getFirebaseId.
 */
package io.belriza

/** A Firebase app-instance id to send, with what sending it needs. */
internal class PublishRequest(
    val cartonContext: CartonContext,
    private val firebaseId: String,
    val userIdFuture: AsyncFuture,
    val advertiserIdInfoFuture: AsyncFuture,
    val trigger: String,
) {
    fun getFirebaseId(): String = firebaseId
}
