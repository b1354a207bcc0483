package unnamed;

/** Produces results for a consumer. */
public interface Producer {
    void produceResults(Consumer consumer, ProducerContext producerContext);
}
