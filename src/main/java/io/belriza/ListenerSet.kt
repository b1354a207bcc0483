/*
 * Caches one value and delivers it to registered listeners. get runs at most one fetch at a time
 * and keeps the first successful result. emit stores a value and sends it to everyone registered
 * so far. register sends the stored value right away if one exists.
 */
package io.belriza

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A value the SDK gets once and the listeners of one kind that hear it. A listener registered after the value is
 * known hears it at once, so one registered just after build() misses nothing.
 */
internal class ListenerSet<L, V>(private val deliver: (L, V) -> Unit) {
    private val listeners = ArrayList<L>()
    private val mutex = Mutex()
    private var known = false
    private var value: V? = null

    fun register(listener: L) {
        // The listener is added and the known flag read under one lock, so a concurrent emit
        // either includes this listener or is seen here.
        val send = synchronized(listeners) { listeners += listener; known }
        @Suppress("UNCHECKED_CAST")
        if (send) deliver(listener, value as V)
    }

    /** The value: [fetch]ed by the first call that succeeds, and then handed to the listeners. */
    suspend fun get(fetch: suspend () -> V): V = mutex.withLock {
        // The mutex lets only one fetch run at a time. If fetch throws, nothing is stored and the
        // next get tries again.
        @Suppress("UNCHECKED_CAST")
        if (synchronized(listeners) { known }) value as V else fetch().also { emit(it) }
    }

    fun emit(value: V) {
        // Listeners are copied under the lock and called outside it. A second emit overwrites the
        // value and delivers again.
        val all = synchronized(listeners) {
            this.value = value
            known = true
            listeners.toList()
        }
        all.forEach { deliver(it, value) }
    }

    fun clear() {
        synchronized(listeners) { listeners.clear() }
    }
}
