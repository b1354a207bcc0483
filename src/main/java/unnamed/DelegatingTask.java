package unnamed;

/** A task that answers with another task's state. */
public final class DelegatingTask implements Task2 {
    private final Task2 delegate;

    public DelegatingTask(Task2 delegate) {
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
