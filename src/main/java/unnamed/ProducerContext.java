package unnamed;

/** The request a producer works for. */
public class ProducerContext {
}
