/*
 * Keeps one shared, replaceable time source in a static field.
 */
package unnamed;

public abstract class TimeSourceHolder {

    public static TimeSource timeSource;
    
    public static final void mockTimeSource(TimeSource newTimeSource) {
        timeSource = newTimeSource;
    }
}
