/*
 * Posts and cancels a retry task on the owner's handler. scheduleRetry creates a RetryTask from
 * the current clock time and the given delay, keeps it for cancellation, and posts it to run after
 * 2000 ms. cancelRetry first calls verifyThread, then removes any posted task and clears the
 * pending flags in preferences and on the owner. When the trigger-URI retry flag is enabled and
 * registrations are pending, it also retries them.
 */
package unnamed;

import java.util.Objects;

public final class RetryScheduler {
    public final ServiceComponent owner;
    public RetryTask retryTask;

    public RetryScheduler(ServiceComponent owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public final void cancelRetry() {
        owner.verifyThread();
        RetryTask task = this.retryTask;
        if (task != null) {
            owner.getHandler().removeCallbacks(task);
        }
        ServiceContext service = owner.service;
        service.getPreferences().retryPending.set(false);
        owner.setPending(false);
        if (service.getConfig().isEnabled(null, ConfigFlags.RETRY_TRIGGER_URIS) && service.getTriggerUris().hasPending()) {
            service.getLog().info().log("Retrying trigger URI registration in foreground");
            service.getTriggerUris().retry();
        }
    }

    public final void scheduleRetry(long delay) {
        this.retryTask = new RetryTask(this, this.owner.service.getClock().currentTimeMillis(), delay);
        this.owner.getHandler().postDelayed(this.retryTask, 2000);
    }
}
