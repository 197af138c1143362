package unnamed;

import android.content.DialogInterface;

/**
 * <p>신규 공지를 표시하는 팝업에서 dismiss 이벤트를 받는 인터페이스입니다.</p>
 * <p>dismiss() 메서드를 호출해야 합니다.</p>
 */
public interface NoticeDismissListener {
	/**
	 * Implementations must dismiss the dialog themselves; NoticeDialog does not dismiss it when a
	 * listener is set.
	 */
	void onDismissed(DialogInterface dialog);
}
