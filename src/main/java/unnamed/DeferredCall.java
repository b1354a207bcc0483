/*
 * Captures the arguments of one EventLogger.logEvent call as a Runnable so the call can be made
 * later; run forwards every stored field unchanged and in the same order.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class DeferredCall implements Runnable {
    public final String tag;
    public final String label;
    public final long delayMillis;
    public final Bundle extras;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;
    public final String source;
    public final EventLogger target;
    
    public DeferredCall(final EventLogger target, final String tag, final String label, final long delayMillis, final Bundle extras, final boolean flagOne, final boolean flagTwo, final boolean flagThree, final String source) {
        this.tag = tag;
        this.label = label;
        this.delayMillis = delayMillis;
        this.extras = extras;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.source = source;
        // A missing target fails here at construction rather than when run is called; the other
        // arguments may be null.
        this.target = Objects.requireNonNull(target);
    }
    
    @Override
    public final void run() {
        // Each call to run logs the event again.
        this.target.logEvent(this.tag, this.label, this.delayMillis, this.extras, this.flagOne, this.flagTwo, this.flagThree, this.source);
    }
}
