/*
 * Stands in for the ijkplayer widget VideoView (tv.danmaku.ijk.media.widget), which no registry
 * serves: it hands playback to Android's own android.widget.VideoView (setVideoPath, start,
 * setMediaController are inherited) and adds only the buffering indicator the app sets.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends android.widget.VideoView {
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the indicator until playback is prepared and while the player buffers.
	 */
	public void setMediaBufferingIndicator(final View indicator) {
		if (indicator == null)
			return;
		indicator.setVisibility(View.VISIBLE);
		// Android's VideoView keeps only one prepared listener and one info listener, so app
		// listeners set later replace these, and ones set earlier are lost.
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				indicator.setVisibility(View.GONE);
			}
		});
		setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					indicator.setVisibility(View.VISIBLE);
				else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					indicator.setVisibility(View.GONE);
				return false;
			}
		});
	}
}
