/*
 * A script object value that keeps its named entries in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** A script object: values by name. */
public class MapValue extends Value {
    public final Map<String, Value> entries = new LinkedHashMap<>();

    public MapValue(Map<String, Value> entries) {
        // Passes null as the base value; the map lives in entries instead.
        super(null);
        // Copies the given map, so later changes to that map do not show here.
        this.entries.putAll(entries);
    }

    @Override
    public String stringValue() {
        // Matches JavaScript's default string and number conversions for a plain object.
        return "[object Object]";
    }

    @Override
    public double numberValue() {
        return Double.NaN;
    }
}
