/*
 * Callback that receives either the text entered in an input dialog, together with the dialog, or
 * notice that the dialog was canceled.
 */
package com.zalbenex.ezguard_android.interfaces;

import android.content.DialogInterface;

public interface InputDialogResponseHandler {
	void onInputDialogResponse(DialogInterface dialog, String response);
	void onInputDialogCanceled(DialogInterface dialog);
}
