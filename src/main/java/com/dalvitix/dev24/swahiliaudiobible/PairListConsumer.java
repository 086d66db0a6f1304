package com.dalvitix.dev24.swahiliaudiobible;

import java.util.List;

/**
 * A functional consumer interface that accepts two <code>List</code> parameters.
 */
public interface PairListConsumer
{
	/**
	 * Performs an operation on the given two lists.
	 */
	void apply(List audioCacheItems, List cacheItems);
}
