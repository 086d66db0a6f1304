/*
 * Pairs a resolved activity with a mutable weight and orders the pairs by that weight. Comparison,
 * equality and hashing all use only the weight's float bits, and the resolveInfo and model play no
 * part.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable {
   public final ResolveInfo resolveInfo;
   public float weight;
   final ActivityChooserModel model;

   public ResolveInfoWeight(ActivityChooserModel model, ResolveInfo resolveInfo) {
      this.model = model;
      this.resolveInfo = resolveInfo;
   }

   @Override
   public final int compareTo(Object other) {
      // Subtracts this weight's bits from the other's, so sorting puts heavier entries first. For
      // example, with this weight 1.0 and the other 2.0 the result is positive, so this entry
      // sorts after the other.
      return Float.floatToIntBits(((ResolveInfoWeight)other).weight) - Float.floatToIntBits(this.weight);
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = true;
      if(this == other) {
         equal = true;
      } else if(other == null) {
         equal = false;
      } else if(this.getClass() != other.getClass()) {
         equal = false;
      } else if(Float.floatToIntBits(this.weight) != Float.floatToIntBits(((ResolveInfoWeight)other).weight)) {
         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Matches equals by hashing only the weight bits.
      return 31 + Float.floatToIntBits(this.weight);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append("resolveInfo:").append(this.resolveInfo.toString());
      // A BigDecimal built from the float prints its exact binary value, so 0.1f appears as
      // 0.100000001490116119384765625.
      builder.append("; weight:").append(new BigDecimal(this.weight));
      builder.append("]");
      return builder.toString();
   }
}
