/*
 * A hook that gets the context, the SDK and a logger so an integration can feed its data in.
 */
package io.belriza.integrations

import android.content.Context
import io.belriza.BelriZaSdk
import io.belriza.log.Logger

/** A third-party SDK's data the belriza SDK reads when it starts. */
interface IntegrationAdapter {
    fun integrate(context: Context, sdk: BelriZaSdk, logger: Logger)
}
