/*
 * Builds the AlertDialog but does not show it. The OK button has no listener, so pressing it only
 * closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.jallatec.smartcam.R;

/**
 * A cam-service task's message (an error, an expired session or the service's plain answer) with
 * an OK button that closes it. The caller shows it through dialog.
 */
public class MessageDialog {

	public AlertDialog dialog;

	public MessageDialog(Context context, String message) {
		dialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.accept, null)
				.create();
	}
}
