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
        final int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        RootTelemetryConfiguration innerConfig = null;
        int[] firstArray = null;
        int[] secondArray = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        int intValue = 0;
        // Fields may arrive in any order. Any field that is absent keeps its default: null arrays,
        // false flags and zero for the int.
        while (parcel.dataPosition() < validateObjectHeader) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: {
                    innerConfig = (RootTelemetryConfiguration)SafeParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                    continue;
                }
                case 2: {
                    firstFlag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 3: {
                    secondFlag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 4: {
                    firstArray = SafeParcelReader.createIntArray(parcel, header);
                    continue;
                }
                case 5: {
                    intValue = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 6: {
                    secondArray = SafeParcelReader.createIntArray(parcel, header);
                    continue;
                }
                default: {
                    // Unknown field ids are skipped, so parcels that carry extra fields still
                    // decode.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }
        // Throws if reading did not stop exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ConnectionTelemetryConfiguration(innerConfig, firstFlag, secondFlag, firstArray, intValue, secondArray);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        return new ConnectionTelemetryConfiguration[n];
    }
}
