// Stand-in for the measurement service's log: channels by level; every line goes to android.util.Log and is recorded
// as "LEVEL message[: argument]".
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ServiceLog {
    public final List<String> lines = new ArrayList<>();
    private final LogChannel info = new LogChannel(Log.INFO, "I");
    private final LogChannel warn = new LogChannel(Log.WARN, "W");
    private final LogChannel error = new LogChannel(Log.ERROR, "E");

    public LogChannel getInfoChannel() { return info; }

    public LogChannel getWarnChannel() { return warn; }

    public LogChannel info() { return info; }

    public LogChannel error() { return error; }

    public LogChannel errors() { return error; }

    public class LogChannel {
        private final int priority;
        private final String level;

        LogChannel(int priority, String level) {
            this.priority = priority;
            this.level = level;
        }

        public void log(String message) {
            Log.println(priority, "Measurement", message);
            lines.add(level + " " + message);
        }

        public void log(String message, Object argument) {
            log(message + ": " + argument);
        }

        public void logWithArgument(String message, Object argument) {
            log(message, argument);
        }
    }
}
