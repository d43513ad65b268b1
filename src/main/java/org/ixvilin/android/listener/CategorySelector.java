package org.ixvilin.android.listener;

/**
 * Implemented by components that react when a category is chosen.
 */
public interface CategorySelector {
	/**
	 * A category is selected;
	 */
	void categorySelected();
}
