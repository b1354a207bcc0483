package unnamed;

/** A custom attribute's value. */
public interface AttributeValue {
}
