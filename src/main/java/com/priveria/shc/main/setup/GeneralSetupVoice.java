/*
 * Lists the ten voice slots held by the shared VoiceRecorder, numbered 1 to 10, with a placeholder
 * for each empty slot. The layout and list are rebuilt on every resume, so names changed elsewhere
 * appear when the screen returns.
 */
package com.priveria.shc.main.setup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

import java.util.ArrayList;
import java.util.Hashtable;

import unnamed.ToggledText;
import unnamed.VoiceRecorder;
import unnamed.CameraUtils;

public class GeneralSetupVoice extends BaseActivity  {

	private static final String TAG = GeneralSetupVoice.class.getSimpleName();
	private ListView mVoiceListView = null;

	private VoiceRecorder mVoicePlayManager = null;

	private ArrayList<ToggledText> mVoiceDataList = null;
	private ListItemClickListener mListItemClickListener = new ListItemClickListener()
	{
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Calls setContentView on every resume, rebuilding the whole screen from the recorder's
		// current voice table.
		initUI();
		super.onResume();
	}

	private void initUI() {
		setContentView(R.layout.general_setup_voice);
		mVoiceListView = (ListView) findViewById(R.id.voicePlayListView);
		mVoicePlayManager = VoiceRecorder.getInstance();

		refreshList();

		loadTittleBar(true, false);
		setTittleText(R.string.cam_voices_tittle);
	}

	private void refreshList() {
		// Drops the previous list so each refresh starts from exactly ten fresh entries.
		if (mVoiceDataList != null) {
			mVoiceDataList.clear();
			mVoiceDataList = null;
		}

		mVoiceDataList = new ArrayList<ToggledText>();

		Hashtable<Integer, String> voiceList = mVoicePlayManager.voiceList;

		// one entry per voice slot; empty slots show a placeholder
		for (int i = 0; i < 10; i++) {

			ToggledText model = new ToggledText();
			// Slots are keyed by Integer index 0 to 9; a slot with no name shows the no-voice
			// text.
			String voiceName = voiceList.get(Integer.valueOf(i));

			if (CameraUtils.isBlank(voiceName)) {
				model.text = getString(R.string.no_voice);
				// Empty slots are marked enabled and named ones disabled; the adapter shown does
				// not read this flag.
				model.enabled = true;
			} else {
				model.text = voiceName;
				model.enabled = false;
			}

			mVoiceDataList.add(model);
		}

		mVoiceListView.setAdapter(new ArrayAdapter<ToggledText>(this, R.layout.popup_voice_play_item, R.id.contentTextView, mVoiceDataList) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Prefixes each row with its 1-based index, e.g. position 0 shows "1.", and sets
				// the content from the text field rather than the item's toString.
				view = super.getView(position, view, parent);
				((TextView) view.findViewById(R.id.indexTextView)).setText((position + 1) + ".");
				((TextView) view.findViewById(R.id.contentTextView)).setText(getItem(position).text);
				return view;
			}
		});
	}

	interface ListItemClickListener {
	}
}
