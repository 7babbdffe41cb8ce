/*
 * Receives the outcome of a network request: a connected notice, an error message, or a response
 * body with its HTTP status.
 */
package com.zalbenex.ezguard_android.network;

public interface PollEventsListener {
	void onNetworkConnected();
	void onNetworkConnectionError(String error);
	void onServerResponse(String response, int errorCode);
}
