package unnamed;

/** In-store purchases. */
public interface InStore {
}
