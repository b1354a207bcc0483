// Stand-in for Play Integrity's StandardIntegrityException: a failed request with Play's (negative) error code.
package com.google.android.play.core.integrity;

public class StandardIntegrityException extends Exception {
    private final int errorCode;

    public StandardIntegrityException(int errorCode, String message) {
        super("Integrity error " + errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
