/*
 * Exposes a ready flag alongside a ReadinessState object.
 */
package unnamed;

public interface ReadinessProvider {
	boolean isReady();
	
	ReadinessState getState();
}
