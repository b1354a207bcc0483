package unnamed;

/**
 * Static factories. Each call returns a new Task.
 */
public abstract class Results {

    public static Task wrapDelegate(Task task) {
        return new DelegatingTask(task);
    }

    public static Task ofValue(Object value) {
        return new ConstantTask(value);
    }
}
