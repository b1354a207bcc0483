/*
 * Parses one animation keyframe from a JSON reader into a Keyframe. It handles three shapes: a
 * bare value; an object with start and end values, easing tangents and path control points; and a
 * variant whose easing tangents may give separate first and second curves. interpolatorFor turns
 * tangent pairs into Interpolators. It clamps the points and shares instances through a hash-keyed
 * cache of weak references, so equal curves reuse one interpolator while it is still reachable.
 * The cache is created lazily, and reads and writes to it hold the class lock.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.math.MathUtils;
import androidx.core.view.animation.PathInterpolatorCompat;

import java.io.EOFException;
import java.lang.ref.WeakReference;

public abstract class KeyframeParser {
    /**
     * Shared by hold keyframes and by keyframes that lack a full tangent pair.
     */
    public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    /**
     * Maps a curve hash to a weak reference, so an interpolator can be collected once unused; a
     * cleared reference makes interpolatorFor build a new one.
     */
    public static IntSparseArray pathCache;

    /**
     * The index order here matches the switch cases 0 to 7 in the parsers: t, s, e, o, i, h, to,
     * ti.
     */
    public static JsonReader.Options keyframeNames = JsonReader.Options.of("t", "s", "e", "o", "i", "h", "to", "ti");
    public static JsonReader.Options xyNames = JsonReader.Options.of("x", "y");

    /**
     * Looks up under the class lock; getCache creates the array on first use.
     */
    public static WeakReference getCachedReference(int hash) {
        synchronized (KeyframeParser.class) {
            return (WeakReference) getCache().get(hash);
        }
    }

    /**
     * Clamps both points in place, x to [-1, 1] and y to [-100, 100]; for example, a point of
     * (1.5, 200) becomes (1, 100). Callers see the clamped values afterwards.
     */
    public static Interpolator interpolatorFor(PointF cp1, PointF cp2) {
        cp1.x = MathUtils.clamp(cp1.x, -1.0f, 1.0f);
        cp1.y = MathUtils.clamp(cp1.y, -100.0f, 100.0f);
        cp2.x = MathUtils.clamp(cp2.x, -1.0f, 1.0f);
        cp2.y = MathUtils.clamp(cp2.y, -100.0f, 100.0f);
        // The hash is taken after clamping, so points that differ only beyond the limits share one
        // cache entry.
        int hash = HashUtils.hashFor(cp1.x, cp1.y, cp2.x, cp2.y);
        WeakReference ref = RenderConfig.getDisablePathInterpolatorCache() ? null : getCachedReference(hash);
        Interpolator interpolator = ref == null ? null : (Interpolator)ref.get();
        // A new interpolator is built when there is no entry, or when the referenced one has been
        // collected.
        if ((ref == null) || (interpolator == null)) {
            try {
                interpolator = PathInterpolatorCompat.create(cp1.x, cp1.y, cp2.x, cp2.y);
            } catch (IllegalArgumentException ex) {
                // For this message the curve is rebuilt with the first x capped at 1 and the
                // second x raised to at least 0; for example, a second x of -0.5 becomes 0. Any
                // other argument error gives a new linear interpolator.
                if ("The Path cannot loop back on itself.".equals(ex.getMessage())) {
                    interpolator = PathInterpolatorCompat.create(Math.min(cp1.x, 1f), cp1.y, Math.max(cp2.x, 0f), cp2.y);
                } else {
                    interpolator = new LinearInterpolator();
                }
            }

            if (!RenderConfig.getDisablePathInterpolatorCache()) {
                try {
                    // putCache writes to pathCache directly, relying on the getCachedReference
                    // call above having created it. An index error from the array is ignored: the
                    // interpolator is still returned, just not cached.
                    putCache(hash, new WeakReference(interpolator));
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }
        return interpolator;
    }

    /**
     * A keyframe that is both path-bearing and split uses the split parser, one that is only
     * path-bearing uses the path parser, and anything else is read as a bare value.
     */
    public static <T> Keyframe<T> parseKeyframe(JsonReader reader, Composition composition, float scale,
                                    ValueParser<T> valueParser, boolean containsPath,
                                    boolean splitPaths) throws EOFException, JsonReadException {
        if (containsPath && splitPaths) {
            return parseKeyframeWithSplitPaths(composition, reader, scale, valueParser);
        }

        if (containsPath) {
            return parseKeyframeWithPath(composition, reader, scale, valueParser);
        }

        return parseKeyframeValue(reader, scale, valueParser);
    }

    /**
     * Reads one keyframe object. Easing tangents o and i are read with scale 1, while the path
     * control points to and ti are multiplied by scale. Unknown names are skipped.
     */
    public static <T> Keyframe<T> parseKeyframeWithPath(Composition composition, JsonReader reader, float scale, ValueParser<T> valueParser) throws EOFException, JsonReadException {
        reader.beginObject();

        T startValue = null;
        T endValue = null;
        float startFrame = 0;
        PointF cp1 = null;
        PointF cp2 = null;
        boolean discrete = false;
        PointF inTangent = null;
        PointF outTangent = null;
        while (reader.hasNext()) {
            switch (reader.selectName(keyframeNames)) {
                case 0: // t
                    startFrame = (float)reader.nextDouble();
                    break;
                case 1: // s
                    startValue = valueParser.parse(reader, scale);
                    break;
                case 2: // e
                    endValue = valueParser.parse(reader, scale);
                    break;
                case 3: // o
                    outTangent = JsonUtils.readPoint(reader, 1);
                    break;
                case 4: // i
                    inTangent = JsonUtils.readPoint(reader, 1);
                    break;
                case 5: // h
                    // An h value of 1 marks a hold keyframe; any other integer leaves
                    // interpolation on.
                    discrete = reader.nextInt() == 1;
                    break;
                case 6: // to
                    cp1 = JsonUtils.readPoint(reader, scale);
                    break;
                case 7: // ti
                    cp2 = JsonUtils.readPoint(reader, scale);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        Interpolator interpolator;
        // Hold takes priority over tangents. Setting the end value to the start value keeps the
        // value constant across the keyframe.
        if (discrete) {
            interpolator = LINEAR_INTERPOLATOR;
            endValue = startValue;
        } else if (outTangent != null && inTangent != null) {
            interpolator = interpolatorFor(outTangent, inTangent);
        } else {
            interpolator = LINEAR_INTERPOLATOR;
        }

        // The end frame is left null here.
        Keyframe keyframe = new Keyframe<>(
                composition, startValue, endValue, interpolator, startFrame, null);
        // The path control points are attached after construction and may be null when to or ti is
        // absent.
        keyframe.pathCp1 = cp1;
        keyframe.pathCp2 = cp2;
        return keyframe;
    }

    /**
     * Here o and i may each be a plain point or an object with x and y. An object under o fills
     * inTangent1 and inTangent2, and one under i fills outTangent1 and outTangent2. Plain points
     * go to outTangent and inTangent. Curve one is built from inTangent1 and outTangent1, and
     * curve two from inTangent2 and outTangent2.
     */
    public static <T> Keyframe<T> parseKeyframeWithSplitPaths(Composition composition, JsonReader reader, float scale,
                                                         ValueParser<T> valueParser) throws EOFException, JsonReadException {
        reader.beginObject();
        T startValue = null, endValue = null;
        float startFrame = 0;

        PointF inTangent1 = null;
        PointF inTangent2 = null;
        PointF outTangent1 = null;
        PointF outTangent2 = null;

        PointF cp1 = null;
        PointF cp2 = null;
        boolean discrete = false;
        PointF inTangent = null, outTangent = null;
        while (reader.hasNext()) {
            switch (reader.selectName(keyframeNames)) {
                case 0: // t
                    startFrame = (float)reader.nextDouble();
                    break;
                case 1: // s
                    startValue = valueParser.parse(reader, scale);
                    break;
                case 2: // e
                    endValue = valueParser.parse(reader, scale);
                    break;
                case 3: // o
                    if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                        reader.beginObject();

                        // Each of x and y is a number or an array of one or two numbers. For
                        // example, "x": [0.2, 0.4] gives x1 0.2 and x2 0.4, while "x": 0.3 or
                        // [0.3] gives 0.3 for both; a missing x or y stays 0.
                        float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
                        while (reader.hasNext()) {
                            switch (reader.selectName(xyNames)) {
                                case 0: // x
                                    if (reader.peek() == JsonReader.Token.NUMBER) {
                                        x2 = (float)reader.nextDouble();
                                        x1 = x2;
                                    } else {
                                        reader.beginArray();
                                        // The first array element is required; the second is read
                                        // only if another number follows it.
                                        x2 = x1 = (float)reader.nextDouble();
                                        if (reader.peek() == JsonReader.Token.NUMBER) {
                                            x2 = (float)reader.nextDouble();
                                        }
                                        reader.endArray();
                                    }
                                    break;
                                case 1: // y
                                    if (reader.peek() == JsonReader.Token.NUMBER) {
                                        y2 = (float)reader.nextDouble();
                                        y1 = y2;
                                    } else {
                                        reader.beginArray();
                                        y2 = y1 = (float)reader.nextDouble();
                                        if (reader.peek() == JsonReader.Token.NUMBER) {
                                            y2 = (float)reader.nextDouble();
                                        }
                                        reader.endArray();
                                    }
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }

                        inTangent1 = new PointF(x1, y1);
                        inTangent2 = new PointF(x2, y2);

                        reader.endObject();
                    } else {
                        outTangent = JsonUtils.readPoint(reader, scale);
                    }
                    break;
                case 4: // i
                    if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                        reader.beginObject();

                        float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
                        while (reader.hasNext()) {
                            switch (reader.selectName(xyNames)) {
                                case 0: // x
                                    if (reader.peek() == JsonReader.Token.NUMBER) {
                                        x2 = (float)reader.nextDouble();
                                        x1 = x2;
                                    } else {
                                        reader.beginArray();
                                        x2 = x1 = (float)reader.nextDouble();
                                        if (reader.peek() == JsonReader.Token.NUMBER) {
                                            x2 = (float)reader.nextDouble();
                                        }
                                        reader.endArray();
                                    }
                                    break;
                                case 1: // y
                                    if (reader.peek() == JsonReader.Token.NUMBER) {
                                        y2 = (float)reader.nextDouble();
                                        y1 = y2;
                                    } else {
                                        reader.beginArray();
                                        y2 = y1 = (float)reader.nextDouble();
                                        if (reader.peek() == JsonReader.Token.NUMBER) {
                                            y2 = (float)reader.nextDouble();
                                        }
                                        reader.endArray();
                                    }
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }

                        outTangent1 = new PointF(x1, y1);
                        outTangent2 = new PointF(x2, y2);

                        reader.endObject();
                    } else {
                        inTangent = JsonUtils.readPoint(reader, scale);
                    }
                    break;
                case 5: // h
                    discrete = reader.nextInt() == 1;
                    break;
                case 6: // to
                    cp1 = JsonUtils.readPoint(reader, scale);
                    break;
                case 7: // ti
                    cp2 = JsonUtils.readPoint(reader, scale);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        Interpolator interpolator = null;
        Interpolator interpolator1 = null;
        Interpolator interpolator2 = null;

        // Priority order: hold, then a plain tangent pair, then four split tangents, and otherwise
        // linear.
        if (discrete) {
            interpolator = LINEAR_INTERPOLATOR;
            endValue = startValue;
        } else if (outTangent != null && inTangent != null) {
            interpolator = interpolatorFor(outTangent, inTangent);
        } else if (inTangent1 != null && inTangent2 != null && outTangent1 != null && outTangent2 != null) {
            interpolator1 = interpolatorFor(inTangent1, outTangent1);
            interpolator2 = interpolatorFor(inTangent2, outTangent2);
        } else {
            interpolator = LINEAR_INTERPOLATOR;
        }

        // Both split interpolators exist only when the split branch ran, so this selects the
        // two-interpolator constructor.
        if (interpolator1 != null && interpolator2 != null) {
            Keyframe keyframe = new Keyframe(composition, startValue, endValue, interpolator1, interpolator2, startFrame, null);
            keyframe.pathCp1 = cp1;
            keyframe.pathCp2 = cp2;
            return keyframe;
        } else {
            Keyframe keyframe = new Keyframe(composition, startValue, endValue, interpolator, startFrame, null);
            keyframe.pathCp1 = cp1;
            keyframe.pathCp2 = cp2;
            return keyframe;
        }
    }

    /**
     * Reads the value directly with no surrounding keyframe object, giving a Keyframe that holds
     * just that value.
     */
    public static <T> Keyframe<T> parseKeyframeValue(JsonReader reader, float scale, ValueParser<T> valueParser) throws EOFException, JsonReadException {
        return new Keyframe(valueParser.parse(reader, scale));
    }

    /**
     * Not synchronized itself; getCachedReference calls it while holding the class lock.
     */
    public static IntSparseArray getCache() {
        if (pathCache == null) {
            pathCache = new IntSparseArray();
        }
        return pathCache;
    }

    /**
     * Stores under the class lock.
     */
    public static void putCache(int hash, WeakReference<Interpolator> interpolator) {
        synchronized (KeyframeParser.class) {
            pathCache.put(hash, interpolator);
        }
    }
}
