/*
 * Holds a response's key, metadata map, payload and source, each set once in the constructor.
 * getMetadata returns an empty map in place of a null one, so callers can iterate it without a
 * null check.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ResponseData {
    public final String key;
    public final Map metadata;
    public final ResponsePayload payload;
    public final ResponseSource source;

    public ResponseData(String str, Map map, ResponsePayload payload, ResponseSource source) {
        this.key = str;
        this.metadata = map;
        this.payload = payload;
        this.source = source;
    }

    public final String getKey() {
        return this.key;
    }

    public final Map getMetadata() {
        Map map = this.metadata;
        return map == null ? Collections.EMPTY_MAP : map;
    }

    public final ResponsePayload getPayload() {
        return this.payload;
    }

    public final ResponseSource getSource() {
        return this.source;
    }
}
