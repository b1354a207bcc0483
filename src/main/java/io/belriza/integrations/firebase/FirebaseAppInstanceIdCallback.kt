package io.belriza.integrations.firebase

import io.belriza.BelriZaSdk

/**
 * Callback that will be called to save Firebase's App instance ID
 */
internal class FirebaseAppInstanceIdCallback(private val sdk: BelriZaSdk) : (String?) -> Unit {

    /**
     * A null ID is dropped, so setFirebaseAppInstanceId only receives non-null values.
     */
    override fun invoke(appInstanceId: String?) {
        appInstanceId?.let {
            sdk.setFirebaseAppInstanceId(it)
        }
    }
}
