package org.ixvilin.android.listener;

import org.ixvilin.android.model.Channel;

/**
 * selected reports a choice; open asks for the player to start.
 */
public interface ChannelSelectorCallback {
	/**
	 * An channel is selected; channel can be opened
	 * @param ch
	 * @param sameChannel
	 */
	void selected(Channel ch, boolean sameChannel);

	/**
	 * Channel choosen and needs to open player
	 * @param ch
	 */
	void open(Channel ch);
	
}
