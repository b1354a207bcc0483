package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the measurement service's screen-state tracker (a Google Play services part):
 * records each transition, as the list of its arguments, in {@link #transitions}.
 */
public class StateTracker {
    public final List<List<Object>> transitions = new ArrayList<>();

    public void onTransition(TrackedState from, TrackedState to, long timeMillis, boolean flag, Bundle extras) {
        transitions.add(Arrays.asList(from, to, timeMillis, flag, extras));
    }
}
