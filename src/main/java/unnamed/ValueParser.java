package unnamed;

import java.io.EOFException;

/** Reads one keyframe value, scaling what is a length. */
public interface ValueParser<T> {
    T parse(JsonReader reader, float scale) throws EOFException, JsonReadException;
}
