/*
 * Plays one video file with the ijk player VideoView and its MediaController, and shows a
 * buffering indicator while the video loads. The path comes from the "PATH" extra. An ACTION_VIEW
 * intent's data string replaces it, and if the path is still empty, a fixed file under the
 * download folder on external storage is used.
 */
package com.priveria.shc.main.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.jallatec.smartcam.R;

import java.io.File;

import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.VideoView;

public class CloudRecordPlayBack extends Activity {
	
	private String path;
	private View bufferingIndicator;
	private MediaController mediaController;
	private VideoView videoView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_player);
		
		Bundle extras = getIntent().getExtras();
		// With no extras the path starts empty, which lets the later checks supply a value.
		path = extras != null ? extras.getString("PATH") : "";
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    if (!TextUtils.isEmpty(action)) {
	        if (action.equals(Intent.ACTION_VIEW)) {
	            path = intent.getDataString();
	        }
	    }
	    if (TextUtils.isEmpty(path)) {
	        // Reached when neither the extra nor ACTION_VIEW data gave a non-empty path.
	        path = new File(Environment.getExternalStorageDirectory(), "download/test.mp4").getAbsolutePath();
	    }
	    bufferingIndicator = findViewById(R.id.buffering_indicator);
		mediaController = new MediaController(this);
	    videoView = (VideoView) findViewById(R.id.video_view);
	    videoView.setMediaController(mediaController);
	    videoView.setMediaBufferingIndicator(bufferingIndicator);
	    // The controller and buffering indicator are attached before setVideoPath, so they are in
	    // place when loading begins and playback starts.
	    videoView.setVideoPath(path);
	    videoView.requestFocus();
	    videoView.start();
	}

}
