package unnamed;

public final class TaskModes {
    public static String toDisplayString(boolean blocking) {
        return blocking ? "Blocking" : "Non-blocking";
    }
}
