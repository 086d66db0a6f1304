/*
 * Parcelable creator that rebuilds SlidingPanel$SavedState from a parcel and makes arrays of it.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a SlidingPanel$SavedState back from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {

	@Override
	public SlidingPanel$SavedState createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public SlidingPanel$SavedState[] newArray(int size) {
		// Slots start null, for the caller to fill.
		return new SlidingPanel$SavedState[size];
	}
}
