// Stand-in for an event the measurement client sends to the measurement service.
package unnamed;

public class EventRequest {
    public final String name;

    public EventRequest(String name) {
        this.name = name;
    }
}
