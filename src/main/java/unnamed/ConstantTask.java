/*
 * A task that is complete from construction and always returns the value it was built with, null
 * included.
 */
package unnamed;

/** A task already complete with its value. */
public final class ConstantTask implements Task {
    private final Object value;

    public ConstantTask(Object value) {
        this.value = value;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public Object getResult() {
        return value;
    }
}
