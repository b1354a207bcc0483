// Stand-in for the measurement service's upload retry: when it runs it hands the retry back to the scheduler's owner.
package unnamed;

public class RetryTask implements Runnable {
    public final RetryScheduler scheduler;
    public final long startMillis;
    public final long delayMillis;

    public RetryTask(RetryScheduler scheduler, long startMillis, long delayMillis) {
        this.scheduler = scheduler;
        this.startMillis = startMillis;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        scheduler.owner.onRetry(this);
    }
}
