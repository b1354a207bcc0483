package unnamed;

/** Work for a scheduler: when it was submitted, and whether it may block (its task context). */
public abstract class SchedulerTask implements Runnable {
    public final long submissionTime;
    public final boolean taskContext;

    protected SchedulerTask(long submissionTime, boolean taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
