/*
 * Receives either an error message or a status string with an integer code.
 */
package unnamed;

public interface StatusCallback {
	public void onError(String message);
	
	public void onStatus(String status, int code);
}
