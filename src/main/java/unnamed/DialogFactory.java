/*
 * One static helper that builds and shows a blocking progress spinner.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs shared by the background tasks.
 */
public class DialogFactory {

	/**
	 * A spinner without text that the user cannot cancel; it is already showing when returned.
	 * The task that asked for it dismisses it.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		// show() must run on the UI thread and needs an Activity context to attach its window.
		dialog.show();
		return dialog;
	}
}
