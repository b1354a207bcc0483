/*
 * Serializes fixed SDK identification, a name and a version string, into JSON.
 */
package io.privonor.core.net

import org.json.JSONObject

class SdkInfoPayload : JsonSerializable {
    override fun toJson(): JSONObject = JSONObject()
        .put("name", "privonor.java.android")
        .put("version", "1.0.0")
}
