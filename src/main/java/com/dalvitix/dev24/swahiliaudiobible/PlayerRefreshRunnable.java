/*
 * Refreshes the list and then the other views of the LoadHistoryTask's owner, in that order.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class PlayerRefreshRunnable implements Runnable {
		
	final LoadHistoryTask holder;
	
	PlayerRefreshRunnable(final LoadHistoryTask holder) {
		this.holder = holder;
	}
	
	@Override
	public final void run() {
		holder.owner.refreshList();
		holder.owner.refreshViews();
	}
}
