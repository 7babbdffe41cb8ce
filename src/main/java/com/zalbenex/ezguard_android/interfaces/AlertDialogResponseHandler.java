/*
 * Callback for a dialog's negative and positive actions; each method receives the dialog that
 * raised the action.
 */
package com.zalbenex.ezguard_android.interfaces;

import android.content.DialogInterface;

public interface AlertDialogResponseHandler {
	void onNegativeDialogAction(DialogInterface dialog);
	void onPositiveDialogAction(DialogInterface dialog);
}
