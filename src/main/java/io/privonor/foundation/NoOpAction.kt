package io.privonor.foundation

import unnamed.Thunk

/**
 * No-operation action.
 * Used as a default/placeholder when no action should be performed.
 */
internal object NoOpAction : Thunk {
    /**
     * Intentionally empty; invoking it any number of times has no effect.
     */
    override fun invoke() {
    }
}
