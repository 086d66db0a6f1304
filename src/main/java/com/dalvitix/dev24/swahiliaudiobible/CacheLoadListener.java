package com.dalvitix.dev24.swahiliaudiobible;

/**
 * <p>Broadcasts every state change of a cache that AudioCacheLoader has loaded.</p>
 */
final class CacheLoadListener implements CacheListener {

	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		receiver.service.broadcastStatusChange(uri, status);
	}
}
