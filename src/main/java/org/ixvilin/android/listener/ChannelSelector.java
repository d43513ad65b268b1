package org.ixvilin.android.listener;

/**
 * Callbacks that lead to the player after a channel pick.
 */
public interface ChannelSelector {
	/**
	 * An channel is selected; go to player
	 */
	void channelSelected();
	
	/**
	 * An channel archive is selected; go to player
	 */
	void channelArchiveSelected(int index);
}
