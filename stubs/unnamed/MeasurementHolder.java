// Stand-in for the binder-side holder of the measurement service (Google Play services).
package unnamed;

import android.content.Context;
import android.os.Looper;

public class MeasurementHolder extends MeasurementService {
    public MeasurementHolder(Context context, Looper looper, TimeSource clock) {
        super(context, looper, clock);
    }
}
