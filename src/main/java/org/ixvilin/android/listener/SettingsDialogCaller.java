package org.ixvilin.android.listener;

/**
 * Notified when the settings dialog or help fragment closes.
 */
public interface SettingsDialogCaller {
	/**
	 * When dialog is closed and need to update lists view
	 */
	void dialogClosed();
	
	/**
	 * When help fragment is closed and need to redraw settings (change language, etc)
	 */
	void helpClosed();	
}
