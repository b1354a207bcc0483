package unnamed;

import java.util.function.BiConsumer;

/** An operation on two untyped arguments (the service holder and the result callback of a remote call). */
public interface PairConsumer extends BiConsumer<Object, Object> {
}
