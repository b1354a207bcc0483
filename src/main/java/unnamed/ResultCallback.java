package unnamed;

/** Receives the result of a remote call. */
public interface ResultCallback {
    void onResult(Object result);
}
