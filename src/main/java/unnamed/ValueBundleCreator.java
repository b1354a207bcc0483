/*
 * Parcelable creator that rebuilds a ValueBundle from a SafeParcel-encoded Parcel by reading two
 * ints and a Bundle according to field id.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ValueBundleCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		// The returned value is the parcel position where this object ends; fields are read until
		// that position is reached, in whatever order they appear.
		int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
		Bundle bundle = null;
		int first = 0;
		int second = 0;
		while (parcel.dataPosition() < validateObjectHeader) {
			int readHeader = SafeParcelReader.readHeader(parcel);
			int fieldId = SafeParcelReader.getFieldId(readHeader);
			if (fieldId == 1) {
				first = SafeParcelReader.readInt(parcel, readHeader);
			} else if (fieldId == 2) {
				second = SafeParcelReader.readInt(parcel, readHeader);
			} else if (fieldId != 3) {
				SafeParcelReader.skipUnknownField(parcel, readHeader);
			} else {
				bundle = SafeParcelReader.createBundle(parcel, readHeader);
			}
		}
		// Throws if the parcel position after the loop does not equal the declared end.
		SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
		return new ValueBundle(first, second, bundle);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ValueBundle[size];
	}
}
