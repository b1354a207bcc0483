package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Two ints and a Bundle, SafeParcel-encoded as fields 1, 2 and 3; read back by ValueBundleCreator. */
public final class ValueBundle implements Parcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ValueBundle> CREATOR = new ValueBundleCreator();

    private final int first;
    private final int second;
    private final Bundle bundle;

    public ValueBundle(int first, int second, Bundle bundle) {
        this.first = first;
        this.second = second;
        this.bundle = bundle;
    }

    public int getFirst() { return first; }

    public int getSecond() { return second; }

    public Bundle getBundle() { return bundle; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, first);
        SafeParcelWriter.writeInt(parcel, 2, second);
        SafeParcelWriter.writeBundle(parcel, 3, bundle, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
