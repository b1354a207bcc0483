package unnamed;

/**
 * Static factories. Each call returns a new Task2.
 */
public abstract class Results {

    public static Task2 wrapDelegate(Task2 task2) {
        return new DelegatingTask(task2);
    }

    public static Task2 ofValue(Object obj) {
        return new ConstantTask(obj);
    }
}
