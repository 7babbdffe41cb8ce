/*
 * Receives a request's response body, type ID, caller-supplied object and status code.
 */
package com.zalbenex.ezguard_android;

public interface OnRequestExecuted {
	void OnRequestExecuted(String result,int requestTypeId,Object customObjectForResponse, int httpErrorCode);
}
