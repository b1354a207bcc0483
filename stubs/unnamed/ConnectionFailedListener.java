// Stand-in for Play services' connection-failed listener of an Api client.
package unnamed;

/**
 * Declares no methods, unlike the Play services listener, which declares
 * onConnectionFailed(ConnectionResult).
 */
public interface ConnectionFailedListener {
}
