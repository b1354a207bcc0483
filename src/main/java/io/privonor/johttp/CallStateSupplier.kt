/*
 * Same behaviour as CallStateGetter: a thunk that returns the call's state each time it is
 * invoked.
 */
package io.privonor.johttp

import unnamed.Thunk

internal class CallStateSupplier(private val call: Call) : Thunk {

    override fun invoke(): Any? = call.state.get()
}
