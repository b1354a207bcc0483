/*
 * Receives a call's outcome: either an IOException failure or a completed okhttp3 Response.
 */
package io.belriza.okhttp;

import java.io.IOException;
import okhttp3.*;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response);
}
