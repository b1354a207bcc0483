package unnamed;

/** A piece of work's outcome: whether it is complete, and its result. */
public interface Task {
    boolean isComplete();

    Object getResult();
}
