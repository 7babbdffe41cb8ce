package com.zalbenex.ezguard_android;

/**
 * Callback taking a scanned code and its short barcode, both as strings.
 */
public interface OnNewScanRecieved {
	void OnNewScanRecieved(String code, String barcode);
}
