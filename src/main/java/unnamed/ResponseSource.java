package unnamed;

/** Where a response came from. */
public enum ResponseSource {
    MEMORY,
    DISK,
    NETWORK
}
