/*
 * Immutable value holding a component name, a time and a float weight, with field-by-field
 * equality and a matching hash so instances can serve as keys in hash-based collections.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

	public final ComponentName activity;
	public final long time;
	public final float weight;
	
	public ActivityTimeWeight(final ComponentName activity, final long time, final float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
	
	/**
	 * ComponentName.unflattenFromString returns null for a string it cannot parse, so activity may
	 * be null; equals and hashCode both accept a null activity.
	 */
	public ActivityTimeWeight(final String component, final long time, final float weight) {
		this(ComponentName.unflattenFromString(component), time, weight);
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) 
			return true;
		
		if (object == null || this.getClass() != object.getClass())	
			return false;
		
		ActivityTimeWeight aw = (ActivityTimeWeight)object;
		
		if (this.activity == null) {
			if (aw.activity != null)
				return false;
		} else if (!this.activity.equals(aw.activity))
			return false;
			
		if (this.time != aw.time)
			return false;
		
		// Comparing raw bits makes NaN equal to itself but 0.0f unequal to -0.0f, which keeps
		// equals consistent with hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(aw.weight))
			return false;
		
		return true;
	}	
	
	@Override
	public int hashCode() {
		int hash = 1;
		hash = hash * 31 + ((activity == null) ? 0 : activity.hashCode());
		hash = hash * 31 + new Long(time).hashCode();
		hash = hash * 31 + Float.floatToIntBits(weight);
		return hash;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("; activity:").append(this.activity);
		sb.append("; time:").append(this.time);
		// new BigDecimal of a float prints its exact binary value, so a weight of 0.1f appears as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(this.weight));
		sb.append("]");
		return sb.toString();
	}
}
