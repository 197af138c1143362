/*
 * Builds the notice popup by inflating a content layout with a web view and an opt-out checkbox,
 * then setting a custom title and an OK button. NoticeManager fills titleView and webView after
 * creating the builder, and reads checked when OK is pressed. Pressing OK hands control to the
 * dismiss listener if one is set.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jallatec.smartcam.R;

/**
 * <p>Notice Dialog</p>
 * <p/>
 * <p>1. Title은 string resource에서 읽어옵니다.</p>
 */
public final class NoticeDialog extends AlertDialog.Builder implements
		DialogInterface.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	// dialog layout; 제어를 위해서 필요함.
	private View contentView = null;

	// 다시 보지 않기
	private CheckBox invisibleCheckbox = null;
	/**
	 * Mirrors the checkbox and stays false until the user ticks it.
	 */
	boolean checked = false;

	TextView titleView = null;
	WebView webView = null;

	NoticeDismissListener listener = null;

	protected NoticeDialog(Context context) {
		super(context);

		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		// Dialog View
		contentView = inflater.inflate(R.layout.notice_popup_dialog, null);
		setView(contentView);

		// custom title
		String title = context.getString(R.string.notice);
		View layout = inflater.inflate(R.layout.notice_title, null);
		titleView = (TextView) layout.findViewById(R.id.notice_title);
		titleView.setText(title);
		setCustomTitle(layout);

		// Dialog's button
		setPositiveButton(context.getString(R.string.OK), this);

		webView = (WebView) contentView.findViewById(R.id.noticeWebview);
		invisibleCheckbox = (CheckBox) contentView
				.findViewById(R.id.invisibleNoticeCheckbox);

		ViewGroup.LayoutParams params = webView.getLayoutParams();
		int height = CameraUtils.get40PercentHeight(context);
		// Only a positive height is applied; otherwise the layout's own height is kept.
		if(height > 0){
			params.height = height;
			webView.setLayoutParams(params);
		}

		// listeners
		invisibleCheckbox.setOnCheckedChangeListener(this);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checked = isChecked;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With a listener set, it alone decides whether the dialog closes; without one the dialog
		// just dismisses.
		if (listener != null) {
			listener.onDismissed(dialog);
		} else {
			dialog.dismiss();
		}
	}
}
