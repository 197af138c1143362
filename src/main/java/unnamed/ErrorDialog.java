/*
 * Wraps an AlertDialog built around a task, so that accepting the error also cancels that task's
 * work.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jallatec.smartcam.R;

/**
 * Error dialog of a polling task: its OK button closes it and stops the task's background work.
 * The caller shows it through dialog.
 */
public class ErrorDialog {

	public AlertDialog dialog;

	public ErrorDialog(final BaseVideoTask task, Context context, String message) {
		dialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// AlertDialog dismisses itself after the button handler returns, so only
						// the task needs stopping here.
						task.cancelTasks();
					}
				})
				.create();
	}
}
