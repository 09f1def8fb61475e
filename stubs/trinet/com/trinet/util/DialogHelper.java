// Stand-in for com.trinet.util.DialogHelper, outside code no registry serves:
// only the two Confirm overloads Home calls.
package com.trinet.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a two-button AlertDialog; the int overload first resolves its resource ids to text.
 */
public class DialogHelper {

	public static void Confirm(Context context, int title, int message,
			int positive, DialogInterface.OnClickListener positiveListener,
			int negative, DialogInterface.OnClickListener negativeListener) {
		Confirm(context, context.getText(title), context.getText(message),
				context.getText(positive), positiveListener,
				context.getText(negative), negativeListener);
	}

	public static void Confirm(Context context, CharSequence title,
			CharSequence message, CharSequence positive,
			DialogInterface.OnClickListener positiveListener,
			CharSequence negative,
			DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}
}
