// Stand-in for the measurement service's storage: real SharedPreferences, holding the DMA consent settings.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class ServiceStorage {
    public final MeasurementService service;

    public ServiceStorage(MeasurementService service) {
        this.service = service;
    }

    public void checkThread() {
        service.checkOnServiceThread();
    }

    public SharedPreferences getPreferences() {
        return service.context.getSharedPreferences("measurement_service", Context.MODE_PRIVATE);
    }

    /** The stored settings; with none stored, settings of the lowest precedence. */
    public ConsentSettings getDmaConsentSettings() {
        return ConsentSettings.parse(getPreferences().getString("dma_consent_settings", null));
    }
}
