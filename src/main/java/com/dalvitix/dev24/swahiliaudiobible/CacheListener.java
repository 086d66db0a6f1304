package com.dalvitix.dev24.swahiliaudiobible;

/**
 * <p>Told by an {@link AsyncLoadTask} whenever the state of one of its entries changes.</p>
 */
public interface CacheListener {

	void onStatusChanged(String uri, CacheState status);
}
