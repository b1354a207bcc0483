/*
 * Base for consumers that process each result and pass it on; subclasses reach the wrapped
 * consumer through getConsumer.
 */
package unnamed;

/** A consumer that works on each result and hands it on to the consumer it wraps. */
public abstract class DelegatingConsumer implements Consumer {
    private final Consumer consumer;

    public DelegatingConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    @Override
    public void onNewResult(Object result, int status) {
        // Every result must be a MetaDataResult; any other type throws ClassCastException here.
        onNewResultImpl((MetaDataResult) result, status);
    }

    public abstract void onNewResultImpl(MetaDataResult result, int status);
}
