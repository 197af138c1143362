/*
 * Activity-result listener that never consumes a result: onActivityResult returns false, so other
 * handlers still see it.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceManager;

public class ResultListener implements PreferenceManager.OnActivityResultListener {
	private static final String TAG = "hv";

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
