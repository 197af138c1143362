/*
 * Shows a FileList that starts at the path passed in the "Path" extra. Each path change from the
 * list is written into the save_file_path text view. Save returns that text as the "Path" extra
 * with RESULT_OK, while Cancel and the top bar's back button return RESULT_CANCELED. The control
 * bar's layout and tour buttons finish with RESULT_CLICK_CONTROLBAR and a "controlbar_result" code
 * for the caller. Rotation moves the control bar between a hidden row and a visible left column.
 */
package com.fenvanix.jallatec;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FileExplorerActivity extends BaseLangActivity implements View.OnClickListener, MonitorTitleBar.OnTitleListener, TopTitleBar.OnTopTitleListener {
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LocaleManager localeManager = new LocaleManager(this);
		localeManager.setLocale();
		setContentView(R.layout.file_explorer_activity);
		
		Intent intent = getIntent();
		String Path = intent.getStringExtra("Path");
	
		TopTitleBar topTitleBar = (TopTitleBar)findViewById(R.id.save_folder_toptitlebar);
		topTitleBar.setTitleText(getString(R.string.settings) + " > " + getString(R.string.setting_save_folder));
		topTitleBar.disableSettingButton();
		topTitleBar.setTopTitleListener(this);
		
		MonitorTitleBar controlbar = (MonitorTitleBar)findViewById(R.id.explorer_controlbar);
		controlbar.setOnTitleListener(this);
		controlbar.setSelectedBtnSettings(true);
		
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout1);
		
		FileList fileList = new FileList(this);
		// Listeners are attached before setPath, so any change notification fired by the first
		// setPath reaches save_file_path.
		fileList.setOnPathChangedListener(onPathChanged);
		fileList.setOnFileSelected(onFileSelected);
		frameLayout.addView(fileList);
		fileList.setPath(Path);
		fileList.setFocusable(true);
		fileList.setFocusableInTouchMode(true);
		
		Button btn = (Button)findViewById(R.id.btn_cancel);
		btn.setOnClickListener(this);
		
		btn = (Button)findViewById(R.id.btn_save);
		btn.setOnClickListener(this);
		
		TextView textView = (TextView)findViewById(R.id.textView_path);
		textView.setText(getString(R.string.text_path) + " : ");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		LocaleManager localeManager = new LocaleManager(this);
		localeManager.setLocale();
		
		LinearLayout explorer_layout = (LinearLayout)findViewById(R.id.layout_explorer_main);
		MonitorTitleBar controlbar = (MonitorTitleBar)findViewById(R.id.explorer_controlbar);
		
		// The bar is removed and re-added so its position can change. In portrait it goes in at
		// index 1, full width and hidden. In landscape it goes in at index 0, on the left, full
		// height and visible.
		explorer_layout.removeView(controlbar);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			explorer_layout.setOrientation(LinearLayout.VERTICAL);
			explorer_layout.addView(controlbar, 1);
			controlbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			controlbar.setVisibility(View.GONE);
		}
		else
		{
			explorer_layout.setOrientation(LinearLayout.HORIZONTAL);
			explorer_layout.addView(controlbar, 0);
			controlbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
			controlbar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		switch(id)
		{
		case R.id.btn_cancel : 
			
			setResult(RESULT_CANCELED);
			finish();
			
			break;
			
		case R.id.btn_save :
			
			// The returned path is whatever save_file_path shows, normally the last path sent by
			// onPathChanged.
			TextView textView = (TextView)findViewById(R.id.save_file_path);
			String path = textView.getText().toString();
			
			Intent intent = new Intent();
			intent.putExtra("Path", path);
			
			setResult(RESULT_OK, intent);
			finish();
			
			break;
		}
	}
	
	/**
	 * Keeps save_file_path in step with the folder the list is showing.
	 */
	private FileList.OnPathChangedListener onPathChanged = new FileList.OnPathChangedListener() 
	{
		@Override
		public void onChanged(String path) 
		{
			TextView save_path = (TextView) findViewById(R.id.save_file_path);
			save_path.setText(path);
		}
	};
	
	/**
	 * File selections are ignored; only the current folder is returned.
	 */
	private FileList.OnFileSelectedListener onFileSelected = new FileList.OnFileSelectedListener() 
	{
		@Override
		public void onSelected(String name, String path) 
		{
		}
	};

	@Override
	public void onTopTitleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onTopTitleSetting() {
		
	}

	@Override
	public void onTitleSetting() {
		
	}

	@Override
	public void onTitleLayout() {
		finishByControlBar(MyCamDefinedConstant.ARIControlBarMosico);
	}

	@Override
	public void onTitleTour() {
		finishByControlBar(MyCamDefinedConstant.ARIControlBarTour);
	}
	
	/**
	 * Passes the pressed control bar button back to the caller. For example, onTitleTour finishes
	 * with RESULT_CLICK_CONTROLBAR and controlbar_result set to ARIControlBarTour.
	 */
	private void finishByControlBar(int result) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("controlbar_result", result);
		
		intent.putExtras(b);
		setResult(MyCamDefinedConstant.RESULT_CLICK_CONTROLBAR, intent);		
		
		finish();
	}
}
