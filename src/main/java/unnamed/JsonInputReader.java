package unnamed;

/** A reader of JSON input. */
public interface JsonInputReader {
}
