package com.dalvitix.dev24.swahiliaudiobible;

/**
 * <p>Broadcasts every state change of the cache that {@link AudioCacheService} creates.</p>
 */
final class CacheServiceListener implements CacheListener {

	final AudioCacheService service;

	CacheServiceListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		service.broadcastStatusChange(uri, status);
	}
}
