package unnamed;

/** Something to close when done. */
public interface CloseableResource extends AutoCloseable {
}
