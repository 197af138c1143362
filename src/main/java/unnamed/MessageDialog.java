package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.jallatec.smartcam.R;

/**
 * Shows a message from the cam service with an OK button that closes it. The caller shows it
 * through dialog.
 */
public class MessageDialog {

	public AlertDialog dialog;

	public MessageDialog(Activity activity, String message) {
		dialog = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.accept, null)
				.create();
	}
}
