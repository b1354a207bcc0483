// Stand-in for Play services' connection callbacks of an Api client.
package unnamed;

/**
 * Declares no methods, unlike Play services' ConnectionCallbacks, which declares
 * onConnected(Bundle) and onConnectionSuspended(int).
 */
public interface ConnectionListener {
}
