/*
 * Reads a parcel field by field until the end position given by its object header. Each recognized
 * id overwrites its local variable, and unknown ids are skipped rather than rejected. The
 * collected values then build a ConnectionTelemetryConfiguration.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a ConnectionTelemetryConfiguration from a SafeParcel-encoded Parcel; field ids 1 to 6 feed the
 * constructor arguments.
 */
public final class ParcelableConfigCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // Validates the object header and returns this object's end position, which bounds the
        // loop below.
        final int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: a null root configuration and null
        // arrays, false flags and a zero count.
        RootTelemetryConfiguration rootConfig = null;
        int[] methodKeyAllowlist = null;
        int[] methodKeyDisallowlist = null;
        boolean invocationTelemetryEnabled = false;
        boolean timingTelemetryEnabled = false;
        int maxInvocationsLogged = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            final int header = SafeParcelReader.readHeader(parcel);
            // If a field id repeats, the last value read wins.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    rootConfig = (RootTelemetryConfiguration)SafeParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                    continue;
                }
                case 2: {
                    invocationTelemetryEnabled = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 3: {
                    timingTelemetryEnabled = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 4: {
                    methodKeyAllowlist = SafeParcelReader.createIntArray(parcel, header);
                    continue;
                }
                case 5: {
                    maxInvocationsLogged = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 6: {
                    methodKeyDisallowlist = SafeParcelReader.createIntArray(parcel, header);
                    continue;
                }
                default: {
                    // Skipping advances past the unknown field's length, so the next header read
                    // stays aligned.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }
        // Throws a parse exception unless reading stopped exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ConnectionTelemetryConfiguration(rootConfig, invocationTelemetryEnabled, timingTelemetryEnabled, methodKeyAllowlist, maxInvocationsLogged, methodKeyDisallowlist);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        // The array starts with null elements, as Parcelable.Creator expects.
        return new ConnectionTelemetryConfiguration[size];
    }
}
