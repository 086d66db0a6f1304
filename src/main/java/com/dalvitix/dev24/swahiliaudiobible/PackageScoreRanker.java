/*
 * Scores candidate activities by how often and how recently their packages appear in a history
 * list, then sorts the candidates in place.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreRanker implements PairListConsumer {
private final Map wintentsi;
final ActivityChooserModel host;

private PackageScoreRanker(ActivityChooserModel parenti) {
	this.host = parenti;
	wintentsi = new HashMap();
}

@Override
public final void apply(List ostream, List primaryQueue) {
	Map map = wintentsi;
	// The map is cleared on each call so that entries from an earlier ranking cannot add to this
	// one. Each candidate starts at weight 0 and is keyed by package name. A later candidate with
	// the same package replaces the earlier one in the map.
	map.clear();
	int i = ostream.size();
	float fval;
	ActivityTimeWeight atw;
	ResolveInfoWeight rtw2;
	for(int n=0; n < i; n++) {
		rtw2 = (ResolveInfoWeight)ostream.get(n);
		rtw2.weight = 0.0f;
		map.put(rtw2.resolveInfo.activityInfo.packageName, rtw2);
	}

	// newest records count fully, each older one a little less
	i = primaryQueue.size();
	fval = 1.0F;
	for(int n=i-1; n >= 0; n--) {
		atw = (ActivityTimeWeight)primaryQueue.get(n);
		rtw2 = (ResolveInfoWeight)map.get(
			atw.activity.getPackageName());
		if(rtw2 != null) {
			// Example: three matching records of weight 1, taken newest first, give 1 + 0.95 +
			// 0.9025 = 2.8525. A record whose package is not a candidate does not shrink the
			// factor.
			rtw2.weight = fval * atw.weight + rtw2.weight;
			fval = 0.95F * fval;
		}
	}

	// The final order comes from ResolveInfoWeight's own comparison.
	Collections.sort(ostream);
}

 /**
  * The byte argument is ignored.
  */
 PackageScoreRanker(ActivityChooserModel chooserModel, byte debugFlag) {
	this(chooserModel);
}
}
