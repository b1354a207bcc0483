package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement service's event logger (a Google Play services part): records
 * each logged event, as the list of the arguments it was logged with, in {@link #events}.
 */
public class EventLogger {
    public final List<List<Object>> events = new ArrayList<>();

    public void logEvent(String origin, String name, long timestampMillis, Bundle params,
                         boolean flagOne, boolean flagTwo, boolean flagThree, String source) {
        events.add(Arrays.asList(origin, name, timestampMillis, params, flagOne, flagTwo, flagThree, source));
    }

    public void logEvent(String name, long timestampMillis, Map params) {
        events.add(Arrays.asList(name, timestampMillis, params));
    }
}
