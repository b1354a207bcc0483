// Stand-in for React Native's Promise (a JavaScript promise a module settles). It records what it was
// resolved or rejected with; a test or example reads it, waiting for modules that settle on other threads.
package com.facebook.react.bridge;

/**
 * React Native's Promise is an interface whose settling answers JavaScript; this class only
 * records the outcome and counts settlements.
 */
public class Promise {
    private Object value;
    private String code;
    private String message;
    private Throwable throwable;
    private int settleCount;

    public synchronized void resolve(Object value) {
        this.value = value;
        settled();
    }

    public synchronized void reject(String code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
        settled();
    }

    private void settled() {
        settleCount++;
        notifyAll();
    }

    /** Waits up to timeoutMillis for the first settlement; true when it came. */
    public synchronized boolean await(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left;
        while (settleCount == 0 && (left = end - System.currentTimeMillis()) > 0)
            wait(left);
        return settleCount > 0;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getCode() {
        return code;
    }

    public synchronized String getMessage() {
        return message;
    }

    public synchronized Throwable getThrowable() {
        return throwable;
    }

    public synchronized int getSettleCount() {
        return settleCount;
    }

    public synchronized boolean isRejected() {
        return code != null || throwable != null;
    }

    @Override
    public synchronized String toString() {
        if (settleCount == 0) return "pending";
        return isRejected() ? "rejected " + code + ": " + message : "resolved " + value;
    }
}
