/*
 * Reads 2D points from keyframe JSON in the several shapes the format allows, and scales both
 * coordinates.
 */
package unnamed;

import android.graphics.PointF;

import java.io.EOFException;

public final class JsonUtils {
    /**
     * Index 0 matches "x" and index 1 matches "y", as the switch below expects.
     */
    private static final JsonReader.Options POINT_NAMES = JsonReader.Options.of("x", "y");

    /**
     * Reads a point written as an array {@code [x, y, ...]} (further numbers skipped), as an object
     * {@code {"x": n, "y": n}} whose values may also be arrays (their first number counts), or as
     * two bare numbers; both coordinates are multiplied by {@code scale}.
     */
    public static PointF readPoint(JsonReader reader, float scale) throws EOFException, JsonReadException {
        JsonReader.Token token = reader.peek();
        float x;
        float y;
        switch (token) {
            case BEGIN_ARRAY:
                reader.beginArray();
                // For example, [1.5, 2, 0] with scale 2 gives (3, 4); the trailing 0 is skipped,
                // so the reader ends past the closing bracket.
                x = (float) reader.nextDouble();
                y = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endArray();
                break;
            case BEGIN_OBJECT:
                // A missing key leaves its coordinate at 0.
                x = 0f;
                y = 0f;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.selectName(POINT_NAMES)) {
                        case 0:
                            x = firstNumber(reader);
                            break;
                        case 1:
                            y = firstNumber(reader);
                            break;
                        default:
                            reader.skipValue();
                            reader.skipValue();
                    }
                }
                reader.endObject();
                break;
            case NUMBER:
                // Reads two consecutive numbers from inside an array that the caller has already
                // opened.
                x = (float) reader.nextDouble();
                y = (float) reader.nextDouble();
                break;
            default:
                // A string, boolean, null or end token here fails with JsonReadException.
                throw new JsonReadException("Unknown point starts with " + token);
        }
        return new PointF(x * scale, y * scale);
    }

    private static float firstNumber(JsonReader reader) throws EOFException, JsonReadException {
        // Handles a value written as a plain number or as an array such as [12, 0], of which only
        // 12 counts.
        if (reader.peek() != JsonReader.Token.BEGIN_ARRAY) {
            return (float) reader.nextDouble();
        }
        reader.beginArray();
        float value = (float) reader.nextDouble();
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return value;
    }
}
