package unnamed;

/** The body of a response. */
public interface ResponsePayload {
}
