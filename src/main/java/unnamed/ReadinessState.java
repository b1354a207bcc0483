package unnamed;

/** How far something is from being ready. */
public enum ReadinessState {
    NOT_READY,
    PREPARING,
    READY
}
