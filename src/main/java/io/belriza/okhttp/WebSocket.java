/*
 * Declares a web socket that sends text or ByteString messages, closes with a code and reason,
 * cancels, and reports its request and queued size.
 */
package io.belriza.okhttp;

import okio.ByteString;
import okhttp3.*;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public interface WebSocket {
    void cancel();

    boolean close(int code, String reason);

    long queueSize();

    Request request();

    boolean send(ByteString bytes);

    boolean send(String text);

    /**
     * Creation may throw checked key, keystore, algorithm and provider exceptions.
     */
    public interface Factory {
        WebSocket newWebSocket(Request request, WebSocketListener webSocketListener)throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
    }
}
