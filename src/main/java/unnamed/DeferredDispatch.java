/*
 * Packages one StateTracker.onTransition call, with its two states, delay and flag, as a Runnable
 * to execute later.
 */
package unnamed;

import java.util.Objects;

public final class DeferredDispatch implements Runnable
{
    public final TrackedState first;
    public final TrackedState second;
    public final long delayMillis;
    public final boolean flag;
    public final StateTracker target;
    
    public DeferredDispatch(final StateTracker target, final TrackedState first, final TrackedState second, final long delayMillis, final boolean flag) {
        this.first = first;
        this.second = second;
        this.delayMillis = delayMillis;
        this.flag = flag;
        this.target = Objects.requireNonNull(target);
    }
    
    @Override
    public final void run() {
        // The fifth argument is always null on this path.
        this.target.onTransition(this.first, this.second, this.delayMillis, this.flag, null);
    }
}
