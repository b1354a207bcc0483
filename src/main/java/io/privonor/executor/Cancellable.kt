package io.privonor.executor

interface Cancellable {
    fun cancel(mayInterruptIfRunning: Boolean)
}
