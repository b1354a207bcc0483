package unnamed;

/** A script value: a string, a number (Double), a boolean, or undefined. */
public class Value {
    public static final Value UNDEFINED = new Value(null);

    /** The Java form: String, Double, Boolean, or null for undefined. */
    public final Object raw;

    public Value(Object raw) {
        this.raw = raw;
    }

    /** The script's string form: whole numbers without a fraction, undefined as "undefined". */
    public String stringValue() {
        if (raw instanceof Double) {
            double d = (Double) raw;
            return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : raw.toString();
        }
        return String.valueOf(raw == null ? "undefined" : raw);
    }

    /** The script's number form: a string parsed (blank is 0, not a number is NaN), true 1, false 0. */
    public double numberValue() {
        if (raw instanceof Double) {
            return (Double) raw;
        }
        if (raw instanceof Boolean) {
            return (Boolean) raw ? 1 : 0;
        }
        if (raw instanceof String) {
            String s = ((String) raw).trim();
            try {
                return s.isEmpty() ? 0 : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }
}
