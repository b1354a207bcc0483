package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ValueHelper {
    public static void checkArgumentCount(String name, int count, List arguments) {
        if (arguments.size() != count) {
            throw new IllegalArgumentException(String.format(
                    "%s requires %d parameters, found %d", name, count, arguments.size()));
        }
    }

    /** The script's ToInteger: NaN is 0, infinities and zeros stay, anything else drops its fraction. */
    public static double toInteger(double d) {
        if (Double.isNaN(d)) {
            return 0;
        }
        if (Double.isInfinite(d) || d == 0) {
            return d;
        }
        return d < 0 ? Math.ceil(d) : Math.floor(d);
    }

    /** The object as plain Java values: strings, Doubles, Booleans, nulls and nested maps. */
    public static Map<String, Object> toMap(MapValue map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Value> entry : map.entries.entrySet()) {
            Value value = entry.getValue();
            result.put(entry.getKey(), value instanceof MapValue ? toMap((MapValue) value) : value.raw);
        }
        return result;
    }
}
