/*
 * Stores a proposed DMA consent setting when run, then delivers it to the remote service or
 * requests an update. The run first performs the storage's thread check and reads the stored
 * settings. A proposal whose source cannot override the stored source is logged as a warning and
 * dropped. Otherwise the serialized settings are written under the preferences key before any
 * remote delivery is attempted.
 */
package unnamed;

import android.content.SharedPreferences;

public final class DmaConsentRunnable implements Runnable {
    public final ConsentSettings consentSettings;
    public final ConsentManager owner;

    public DmaConsentRunnable(ConsentManager consentManager, ConsentSettings settings) {
        this.consentSettings = settings;
        this.owner = consentManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServiceComponent component = this.owner;
        MeasurementService service = component.service;
        ServiceStorage storage = service.getStorage();
        // The thread check comes first, so the stored settings are never read before it.
        storage.checkThread();
        ConsentSettings stored = storage.getDmaConsentSettings();
        ConsentSettings proposed = this.consentSettings;
        // Only a source of equal or higher precedence may replace the stored settings
        if (!ConsentPrecedence.canOverride(proposed.getSource(), stored.getSource())) {
            service.getLog().getWarnChannel().log("Lower precedence consent source ignored, proposed source", proposed.getSource());
            return;
        }
        SharedPreferences.Editor edit = storage.getPreferences().edit();
        edit.putString("dma_consent_settings", proposed.serialize());
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // run does not wait on the disk write.
        edit.apply();
        service.getLog().getInfoChannel().log("Setting DMA consent(FE)", proposed);
        MeasurementService ownerService = component.service;
        // Sends the new consent straight away when the remote service is available; otherwise it
        // requests an update instead.
        if (ownerService.getRemoteService().isServiceAvailable()) {
            ownerService.getRemoteService().sendDmaConsent();
        } else {
            ownerService.getRemoteService().requestUpdate(false);
        }
    }
}
