package io.privonor.sdk.internal

import android.content.Context

object SdkUtils {
    /** The application context, else [context] itself; null without a context. */
    fun resolveContext(context: Context?): Context? = context?.applicationContext ?: context
}
