/*
 * A task whose completion and result are read from the wrapped task on every call, so it follows
 * the wrapped task's later changes.
 */
package unnamed;

/** A task that answers with another task's state. */
public final class DelegatingTask implements Task {
    private final Task delegate;

    public DelegatingTask(Task delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isComplete() {
        return delegate.isComplete();
    }

    @Override
    public Object getResult() {
        return delegate.getResult();
    }
}
