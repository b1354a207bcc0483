// Stand-in for the measurement service's DMA consent settings: a consent source code and the consent value it set.
package unnamed;

public class ConsentSettings {
    /** The source of settings nobody set: above every known source code, so any source may replace it. */
    public static final int SOURCE_NONE = 100;

    private final int source;
    private final String value;

    public ConsentSettings(int source, String value) {
        this.source = source;
        this.value = value;
    }

    /** The form serialize() writes; null gives settings of SOURCE_NONE. */
    public static ConsentSettings parse(String serialized) {
        if (serialized == null) return new ConsentSettings(SOURCE_NONE, "");
        int colon = serialized.indexOf(':');
        return new ConsentSettings(Integer.parseInt(serialized.substring(0, colon)), serialized.substring(colon + 1));
    }

    public int getSource() { return source; }

    public String serialize() {
        return source + ":" + value;
    }

    @Override
    public String toString() {
        return "ConsentSettings{source=" + source + ", value=" + value + "}";
    }
}
