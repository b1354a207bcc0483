package unnamed;

/**
 * Producer that delegates to another producer and makes sure that every non-null result
 * has its metadata parsed before it is passed on to the consumer.
 */
public class DelegatingProducer implements Producer {
    public final Producer mDelegate;

    public DelegatingProducer(Producer delegate) {
        mDelegate = delegate;
    }

    @Override
    public void produceResults(Consumer consumer, ProducerContext producerContext) {
        // Every result from the delegate passes through MetaDataConsumer before it reaches the
        // caller's consumer.
        mDelegate.produceResults(new MetaDataConsumer(consumer), producerContext);
    }

    public static class MetaDataConsumer extends  DelegatingConsumer {

        public MetaDataConsumer(Consumer consumer) {
            super(consumer);
        }

        @Override
        public void onNewResultImpl(MetaDataResult result, int status) {
            // A null result is forwarded as null, so the consumer still receives the status.
            if (result == null) {
                getConsumer().onNewResult(null,  status );
                return;
            }

            // Parsing is skipped when metadata is already available.
            if(!MetaDataResult.isMetaDataAvailable(result)) {
                result.parseMetaData();
            }
            getConsumer().onNewResult(result,  status );
        }
    }
}
