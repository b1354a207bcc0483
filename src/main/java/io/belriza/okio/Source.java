/*
 * Reads bytes into a Buffer, returns a long and exposes a Timeout. Only close declares
 * IOException.
 */
package io.belriza.okio;

import java.io.Closeable;
import okio.*;
import java.io.IOException;

public interface Source extends Closeable {
    void close() throws IOException;
    long read(Buffer out, long count);
    Timeout timeout();
}
