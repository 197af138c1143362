/*
 * Stands in for the ijkplayer widget MediaController (tv.danmaku.ijk.media.widget), which no
 * registry serves: it is Android's own android.widget.MediaController under the name the app uses.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}
}
