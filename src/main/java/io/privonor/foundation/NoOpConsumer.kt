package io.privonor.foundation

/**
 * No-operation failure callback.
 * Used as a default/placeholder when no failure handling is needed.
 */
internal object NoOpConsumer : (HttpFailure) -> Unit {
    /**
     * Failures are ignored; the records stay cached for a later flush.
     */
    override fun invoke(value: HttpFailure) {
        // No-op
    }
}
