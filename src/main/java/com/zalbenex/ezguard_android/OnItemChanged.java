/*
 * Callback interface with a single no-argument change notification.
 */
package com.zalbenex.ezguard_android;

public interface OnItemChanged {
	void OnItemChanged();
}
