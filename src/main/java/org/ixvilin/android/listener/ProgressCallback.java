package org.ixvilin.android.listener;

/**
 * Implementers switch the activity's progress view on or off.
 */
public interface ProgressCallback {
	/**
	 * Set progress view for activity
	 * @param loading
	 */
	void setBusy(boolean loading);
	
}
