/*
 * Exposes an event logger as the interpreter function internal.eventLogger, which evaluates three
 * arguments (name, timestamp, parameters) and forwards them to the logger.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventLoggerFunction extends NativeFunction {
    public final EventLogger logger;

    public EventLoggerFunction(EventLogger eventLogger) {
        super("internal.eventLogger");
        this.logger = eventLogger;
    }

    @Override
    public final Value call(Interpreter interpreter, List list) {
        ValueHelper.checkArgumentCount(this.name, 3, list);
        String eventName = interpreter.evaluate((Value) list.get(0)).stringValue();
        long timestamp = (long) ValueHelper.toInteger(interpreter.evaluate((Value) list.get(1)).numberValue());
        Value paramsValue = interpreter.evaluate((Value) list.get(2));
        // A third argument that is not a map value is replaced by an empty map rather than
        // rejected.
        Map params = paramsValue instanceof MapValue ? ValueHelper.toMap((MapValue) paramsValue) : new HashMap();
        this.logger.logEvent(eventName, timestamp, params);
        return Value.UNDEFINED;
    }
}
