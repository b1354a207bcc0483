package unnamed;

/** Stand-in for the measurement service's screen state (a Google Play services part): a named state. */
public class TrackedState {
    public final String name;

    public TrackedState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
