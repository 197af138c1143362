package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.jallatec.smartcam.R;

/**
 * Error dialog shown when the camera service reports an expired session (code 60022): the
 * message and an OK button that closes it. The caller shows it through dialog.
 */
public class SessionErrorDialog {

	public AlertDialog dialog;

	public SessionErrorDialog(Context context, String message) {
		dialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.accept, null)
				.create();
	}
}
