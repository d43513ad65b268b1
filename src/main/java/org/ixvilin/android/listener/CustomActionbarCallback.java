package org.ixvilin.android.listener;

/**
 * Lets screens toggle and trigger the custom action bar buttons.
 */
public interface CustomActionbarCallback {
	/**
	 * Is settings button/help button needs to be visible?
	 * @param settingsVisible
	 * @param helpVisible
	 */
	void setButtonsVisibility(boolean settingsVisible, boolean helpVisible); 
	
	/**
	 * Settings button pressed - show settings dialoq
	 */
	void showSettingsDialog();
}
