package unnamed;

/** A piece of work's outcome: whether it is complete, and its result. */
public interface Task2 {
    boolean isComplete();

    Object getResult();
}
