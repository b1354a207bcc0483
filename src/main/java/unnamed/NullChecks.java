package unnamed;

import java.util.Objects;

public final class NullChecks {
    /** The value itself; NullPointerException when it is null. */
    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }
}
