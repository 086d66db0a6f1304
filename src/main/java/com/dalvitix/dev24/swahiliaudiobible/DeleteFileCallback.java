package com.dalvitix.dev24.swahiliaudiobible;

/**
 * <p>Updates the cache once {@link FileCheckTask} has deleted a cached file: the entry is no
 * longer cached and is READY again, and "DELETED" is broadcast. A file that could not be deleted
 * gives "ERROR" with its path.</p>
 */
final class DeleteFileCallback {

	final AudioCacheService service;
	final String uri;
	final String toPath;

	DeleteFileCallback(AudioCacheService service, String uri, String toPath) {
		this.service = service;
		this.uri = uri;
		this.toPath = toPath;
	}

	void onFileDeleted(boolean deleted) {
		if (deleted) {
			service.setFlag(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, toPath);
		} else {
			service.broadcastErrorFile(toPath);
		}
	}
}
