package unnamed;

/** A clock: the current time in milliseconds since the epoch. */
public interface TimeSource {
    long currentTimeMillis();
}
