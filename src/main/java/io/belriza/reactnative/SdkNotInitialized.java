/*
 * A checked exception that carries a fixed message and no cause.
 */
package io.belriza.reactnative;

/** A bridge call that needs the SDK came before initSdk, or after the bridge shut the SDK down. */
public class SdkNotInitialized extends Exception {
    public SdkNotInitialized() {
        super("BelriZa SDK not initialized");
    }
}
