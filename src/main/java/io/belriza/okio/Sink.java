/*
 * Writes byteCount bytes from a Buffer. Its flush and close override Closeable and Flushable
 * without declaring IOException.
 */
package io.belriza.okio;

import java.io.Closeable;
import okio.*;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {

    @Override
    void flush();

    @Override void close();

    Timeout timeout();

    void write(Buffer buffer, long byteCount);
}
