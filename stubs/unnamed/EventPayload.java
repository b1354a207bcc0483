// Stand-in for the payload that goes with a measurement event.
package unnamed;

public class EventPayload {
    public final byte[] data;

    public EventPayload(byte[] data) {
        this.data = data;
    }
}
