package unnamed;

/** A table of values by name; a value may itself be a LookupTable. */
public class LookupTable extends java.util.HashMap<String, Object> {
}
