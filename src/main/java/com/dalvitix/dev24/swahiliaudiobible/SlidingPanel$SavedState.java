/*
 * Carries one int through a view's state save and restore: it is written after the superclass
 * state, and it must be read back in the same order.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState 
{
    int savedValue; 

    private SlidingPanel$SavedState(Parcel in) 
    {
        super(in);
        savedValue = in.readInt();
    }

    /**
     * Package-visible entry that delegates to the private constructor; the byte argument is never
     * read.
     */
    SlidingPanel$SavedState(Parcel in, byte ignored) 
    {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
    	super.writeToParcel(out, flags);
        out.writeInt(savedValue);
    }

    @SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
