/*
 * Runnable that answers a session-id request. It reads consent, session expiry and the stored id
 * from the persisted state. It then either sends the id as a long through the result sender or
 * delivers null to the callback itself.
 */
package unnamed;

import android.os.RemoteException;

public final class SessionIdDelivery implements Runnable {

  public final SessionIdCallback callback;
  public final MeasurementHolder measurementHolder;

  public SessionIdDelivery(MeasurementHolder measurementHolder, SessionIdCallback callback) {
    this.callback = callback;
    this.measurementHolder = measurementHolder;
  }

  @Override
  public final void run() {
    Measurement measurement = measurementHolder.measurement.getContainer().measurement;
    // Stays null unless analytics storage consent is granted, the session has not expired at the
    // clock's current time, and the stored id is nonzero; a stored zero counts as no id.
    Long sessionId = null;
    if (!measurement.getPersistState().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
      measurement.getLogger().info().log("Analytics storage consent denied; will not get session id");
    } else {
      if (!measurement.getPersistState().isSessionExpired(measurement.getClock().currentTimeMillis())) {
        if (measurement.getPersistState().storedSessionId.get() != 0) {
          sessionId = measurement.getPersistState().storedSessionId.get();
        }
      }
    }
    if (sessionId != null) {
      measurementHolder.measurement.getResultSender().sendLong(callback, sessionId);
      return;
    }
    // The null delivery can throw RemoteException, which is logged and not rethrown.
    try {
      callback.deliver(null);
    } catch (RemoteException e) {
      measurementHolder.measurement.getLogger().error().logWithArgument("getSessionId failed with exception", e);
    }
  }
}
