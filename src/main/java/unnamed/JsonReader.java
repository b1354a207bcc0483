/*
 * Wraps Moshi's streaming JsonReader for the keyframe parser and sends every call through one
 * helper that rewrites Moshi's failures. A truncated document stays an EOFException so that
 * callers can tell it from malformed input; everything else becomes a checked JsonReadException.
 * Names to match are prepared once as Options and matched by their index.
 */
package unnamed;

import com.squareup.moshi.JsonDataException;

import java.io.EOFException;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;

/**
 * The keyframe parser's JSON reader: Moshi's streaming reader whose failures come out as
 * {@link JsonReadException}, except a truncated document, which stays an {@link EOFException}.
 */
public final class JsonReader {
    /**
     * These constants copy Moshi's token names exactly because peek converts by name; a renamed or
     * missing constant would make valueOf throw.
     */
    public enum Token { BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT }

    /** Names prepared for {@link #selectName}: a match gives the name's position in the list. */
    public static final class Options {
        /**
         * Moshi encodes the names once here, so build each Options once and reuse it.
         */
        final com.squareup.moshi.JsonReader.Options names;

        private Options(com.squareup.moshi.JsonReader.Options names) {
            this.names = names;
        }

        public static Options of(String... names) {
            return new Options(com.squareup.moshi.JsonReader.Options.of(names));
        }
    }

    /**
     * Unlike Callable, run may throw only IOException, which keeps read's list of catches
     * complete.
     */
    private interface Step<T> {
        T run() throws IOException;
    }

    private final com.squareup.moshi.JsonReader reader;

    private JsonReader(com.squareup.moshi.JsonReader reader) {
        this.reader = reader;
    }

    public static JsonReader of(BufferedSource source) {
        return new JsonReader(com.squareup.moshi.JsonReader.of(source));
    }

    public static JsonReader of(String json) {
        // The string is written into an in-memory okio buffer as UTF-8.
        return of(new Buffer().writeUtf8(json));
    }

    /**
     * EOFException is itself an IOException, so its clause must come first or it would be wrapped
     * as well. JsonDataException is unchecked; Moshi throws it when the next token has the wrong
     * type.
     */
    private <T> T read(Step<T> step) throws EOFException, JsonReadException {
        try {
            return step.run();
        } catch (EOFException e) {
            throw e;
        } catch (IOException | JsonDataException e) {
            throw new JsonReadException(e.getMessage(), e);
        }
    }

    public void beginObject() throws EOFException, JsonReadException {
        read(() -> { reader.beginObject(); return null; });
    }

    public void endObject() throws EOFException, JsonReadException {
        read(() -> { reader.endObject(); return null; });
    }

    public void beginArray() throws EOFException, JsonReadException {
        read(() -> { reader.beginArray(); return null; });
    }

    public void endArray() throws EOFException, JsonReadException {
        read(() -> { reader.endArray(); return null; });
    }

    public boolean hasNext() throws EOFException, JsonReadException {
        return read(reader::hasNext);
    }

    public Token peek() throws EOFException, JsonReadException {
        // Maps Moshi's token enum onto this one by constant name.
        return read(() -> Token.valueOf(reader.peek().name()));
    }

    /** The position of the next name in {@code options}, or -1 (the name is then not consumed). */
    public int selectName(Options options) throws EOFException, JsonReadException {
        return read(() -> reader.selectName(options.names));
    }

    public double nextDouble() throws EOFException, JsonReadException {
        return read(reader::nextDouble);
    }

    public int nextInt() throws EOFException, JsonReadException {
        // Moshi rejects a number that has a fraction or does not fit an int, and that failure
        // surfaces as JsonReadException.
        return read(reader::nextInt);
    }

    public void skipValue() throws EOFException, JsonReadException {
        read(() -> { reader.skipValue(); return null; });
    }
}
