/*
 * Contract that reports validity and receives layout updates as four integers.
 */
package unnamed;

public interface LayoutValidator {
    boolean isValid();
    
    void onLayoutUpdate(final int p0, final int p1, final int p2, final int p3);
}
