/*
 * Groups the callback interfaces NoticeManager uses for popup and HTTP events.
 */
package unnamed;

public final class NoticeListeners {
	public interface PopupListener {
		void onPopupNotShowAgain();
		void onPopupDismiss();
	}
	
	public interface HttpListener {
		void onSuccessHttpComunication();
	}
}
