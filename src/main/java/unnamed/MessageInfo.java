package unnamed;

/** A message class's schema information. */
public interface MessageInfo {
}
