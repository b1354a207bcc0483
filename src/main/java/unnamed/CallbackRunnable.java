/*
 * Runnable that, when run, reports a null result to the callback given at construction.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {

  public final ResultCallback callback;

  public CallbackRunnable(ResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void run() {
    callback.onResult(null);
  }
}
