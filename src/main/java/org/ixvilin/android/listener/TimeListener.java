package org.ixvilin.android.listener;

/**
 * Method to implement by
 * components to set current time
 */
public interface TimeListener {
	/**
	 * View should set current time. Some views has clock.
	 */
	 void updateTime();	
}
