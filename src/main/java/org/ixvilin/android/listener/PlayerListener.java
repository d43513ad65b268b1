/*
 * Declares no methods, so implementing it imposes no obligations.
 */
package org.ixvilin.android.listener;

public interface PlayerListener {
}
