/*
 * Runs the call's request pipeline blocking, giving it a supplier that reads the call state
 * lazily.
 */
package io.privonor.johttp

import unnamed.Thunk

internal class PipelineStarter(private val call: Call) : Thunk {

    override fun invoke() = call.applyRequestPipelineBlocking(
        call.request,
        call.pipeline,
        CallStateSupplier(call)
    )
}
