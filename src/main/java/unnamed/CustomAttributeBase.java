/*
 * Base for attribute descriptors that load themselves from XML attributes, add their values to a
 * map, accept values by tag and report their attribute names. Subclasses supply those four
 * operations, while this class provides regex matching against a pattern and lenient conversions
 * from Object.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.HashSet;

public abstract class CustomAttributeBase {
    /**
     * Sentinel for an unset value; the constructor starts both interpolation fields at it.
     */
    public static int UNSET = -1;
    public String pattern = null;
    public int type;
    public int interpolationTarget;
    public int interpolationMode;
    public HashMap intervals;
    
    public CustomAttributeBase() {
        this.interpolationTarget = CustomAttributeBase.UNSET;
        this.interpolationMode = CustomAttributeBase.UNSET;
    }
    
    public abstract void load(final Context context, final AttributeSet attrs);
    
    public abstract void addValues(final HashMap<String, AttributeValue> values);
    
    public boolean matchesPattern(final String s) {
        boolean matches = false;
        // A null pattern matches nothing, and a null input string also yields false.
        if (this.pattern == null) {
            return false;
        }
        if (s != null) {
            matches = s.matches(this.pattern);
        }
        return matches;
    }
    
    public boolean toBoolean(final Object o) {
        if (o instanceof Boolean) {
            return (boolean)o;
        }
        // Any other value goes through its string form, so text other than "true" (ignoring case)
        // gives false; a null argument throws NullPointerException.
        return Boolean.parseBoolean(o.toString());
    }
    
    public float toFloat(final Object o) {
        if (o instanceof Float) {
            return (float)o;
        }
        // Text that is not a number throws NumberFormatException, as it does in toInt.
        return Float.parseFloat(o.toString());
    }
    
    public int toInt(final Object o) {
        if (o instanceof Integer) {
            return (int)o;
        }
        return Integer.parseInt(o.toString());
    }
    
    public abstract void setValue(final String tag, final Object value);
    
    /**
     * Does nothing unless a subclass overrides it.
     */
    public void setInterpolation(final HashMap<String, Integer> hashMap) {
    }
    
    public abstract void getAttributeNames(final HashSet attributes);
}
