package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;

import com.jallatec.smartcam.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>서버의 공지글을 표시합니다.</p>
 */
public class NoticeManager implements DialogInterface.OnKeyListener, NoticeDismissListener {
	/**
	 * Single shared instance; getInstance swaps in the newest context.
	 */
	private static NoticeManager instance = null;

	private final String tag = NoticeManager.class.getSimpleName();

	private Context context = null;

	private NoticeDialog dialog = null;

	private String noticeUrl = null;
	private int noticeIndex = -1;
	private NoticeData noticeData = null;

	// 현재 표시 중인 공지 다이얼로그
	private AlertDialog alertDialog = null;

	// callback objects
	public NoticeListeners.HttpListener httpListener = null;
	public NoticeListeners.PopupListener popupListener = null;

	/**
	 * 자동으로 팝업을 출력함.
	 */
	public boolean autoShow = true;

	/**
	 * 공지사항 다이얼로그를 관리하는 클래스의 생성자.
	 *
	 * @param context
	 */
	private NoticeManager(Context context) {
		this.context = context;

		// 변수들 초기화
		SharedPreferences spPreferences = context.getSharedPreferences(
				"NoticePreferencesUrl",
				Context.MODE_PRIVATE);
		// Read from preferences only once, in the constructor; -1 when nothing has been saved yet.
		noticeIndex = spPreferences.getInt("NoticeIndex", -1); // 인덱스 가져오기
	}

	/**
	 * 공지사항 다이얼로그를 관리하는 싱글턴 인스턴스를 반환합니다.
	 *
	 * @param context
	 */
	public static synchronized NoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeManager(context);
		} else {
			// Later calls keep the fetched notice and saved index and only replace the context.
			instance.context = context;
		}

		return instance;
	}

	/**
	 * <p>공지사항을 읽습니다.</p>
	 * 서버에서 공지 내용을 받아 저장하고 httpListener에 알립니다.
	 */
	public final void requestNotice() {
		HttpRequest http = new HttpRequest(0);
		http.setTimeout(3000);

		String tmpUrl = "https://notice.example/web/Notification.stw?lang=";
		// The language code comes from a string resource, so each locale asks for its own notice.
		tmpUrl = tmpUrl.concat(context.getResources().getString(R.string.app_notice_language));
		noticeUrl = tmpUrl;

		RequestParams param = new RequestParams();

		new StringBuilder("(requestNotice) mNoticeHttpUrl = ").append(noticeUrl);
		LogManager.onLogStart();

		try {
			http.request(noticeUrl, param, new JsonResponseHandler() {
				@Override
				public final void onSuccess(JSONObject response) {
					super.onSuccess(response);

					LogManager.onLogStart();

					final NoticeData mNoitceData = new NoticeData();
					// On a JSON error the fields read so far remain and the rest keep their
					// defaults. The partial notice is still stored and the listener is still
					// notified.
					try {
						mNoitceData.title = Html.fromHtml(response.getString("title")).toString();
				        mNoitceData.body = response.getString("body");
						mNoitceData.idx = response.getInt("idx");
						mNoitceData.error = response.getBoolean("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					noticeData = mNoitceData;
					new StringBuilder("(onSuccess) ").append(noticeData.toString());
					LogManager.onLogStart();
					if (httpListener != null) {
						httpListener.onSuccessHttpComunication();
					}
				}

				@Override
				public final void handleMessage(Message msg) {
					// On message 1 the notice is cleared, so show() goes to onPopupNotShowAgain;
					// the listener still gets the same callback.
					if (msg.what == 1) {
						LogManager.onLogStart();

						noticeData = null;
						if (httpListener != null) {
							httpListener.onSuccessHttpComunication();
						}
					}

					super.handleMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>requestNotice로 가져온 공지사항을 팝업으로 표시한다.</p>
	 * <p>프로그램 내에서 요청한 공지사항이 변수에 없는 상태일 경우라면 popupListener.onPopupNotShowAgain()
	 * 메서드를 호출한다. 인터넷 요청을 성공하면 이 변수가 설정된다.</p>
	 */
	public final void show() {
		// Returns with no callback while a notice dialog is already showing.
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		} else if (noticeData != null && autoShow) {
			// 다음번에 띄우는 공지사항의 인덱스가 설정되어 있고
			// 그것과 현재 띄우려는 선택이 같으면 띄우지 않아야 한다.
			if (noticeData.idx == 0 || noticeData.idx == noticeIndex) {
				if (popupListener != null) {
					popupListener.onPopupNotShowAgain();
				}

				return;
			}

			// create dialog
			dialog = new NoticeDialog(context);
			dialog.listener = this;
			dialog.setOnKeyListener(this);
			dialog.create();
			if (dialog.titleView != null) {
				dialog.titleView.setText(noticeData.title);
			}
			dialog.webView.getSettings().setDefaultTextEncodingName("utf-8");
			// The charset is given in the MIME type too, so non-ASCII notice text is decoded as
			// UTF-8.
			dialog.webView.loadData(noticeData.body, "text/html; charset=utf-8", "utf-8");
			alertDialog = dialog.show();
		} else {
			if (popupListener != null) {
				popupListener.onPopupNotShowAgain();
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Events and Listeners
	//////////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.
	 * DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		LogManager.onLogStart();

		// 팝업창 back 금지
		boolean isHandled = true;

		// Every key event is consumed except a back ACTION_DOWN, which is passed on to the
		// dialog's default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			LogManager.onLogStart();
			isHandled = false;
		}

		return isHandled;
	}

	/**
	 * <p>신규 공지를 표시하는 팝업에서 dismiss 이벤트를 받는 인터페이스입니다.</p>
	 * <p>dismiss() 메서드를 호출해야 합니다.</p>
	 */
	@Override
	public final void onDismissed(DialogInterface dialog) {
		LogManager.onLogStart();

		// The index is saved only when the checkbox was ticked; show() then skips a notice with
		// that same idx.
		if (this.dialog.checked) {
			// 마지막으로 본 공지사항을 저장.
			noticeIndex = noticeData.idx;

			// index 값 파일로 저장
			SharedPreferences spPreferences = context.getSharedPreferences(
					"NoticePreferencesUrl",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = spPreferences.edit();
			editor.remove("NoticeIndex");
			editor.putInt("NoticeIndex", noticeIndex);
			// commit() writes synchronously, so the saved index is on disk when this returns.
			editor.commit();
		}

		// 팝업창 닫기.
		if (dialog != null) {
			dialog.dismiss();

			// dialog dismiss 리스너가 존재하면 호출한다.
			if (popupListener != null) {
				popupListener.onPopupDismiss();
			}
		}
	}
}
