/*
 * Lets the user pick one of eight countries from a list of rows, each with a tick image. onCreate
 * loads the stored index from UserSettings, wires the rows and buttons, and shows the tick for
 * that index. Tapping a row moves the tick, but only the save button stores the choice: the index
 * goes to UserSettings and the matching two-letter code goes to AppSettings. Cancel and the title
 * bar's back action close the screen without storing anything.
 */
package com.fenvanix.jallatec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import unnamed.AppSettings;

public class SetCountryActivity extends Activity implements View.OnClickListener,
TopTitleBar.OnTopTitleListener {

	/**
	 * Number of country rows; both arrays are sized by it and every index loop runs up to it.
	 */
	private final int MAX_COUNTRY = 8;
	
	private TopTitleBar mTopTitleBar;

	private LinearLayout[] mCountryViews;
	private ImageButton[] mCheckButtons;

	/**
	 * Row index of the ticked country; it is loaded from UserSettings and changed by row taps, but
	 * stored only on save.
	 */
	private int mCountryIndex;
	private UserSettings mSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_country_activity);

		
		mSettings = new UserSettings(this);
		mCountryIndex = mSettings.getCountry();
		
		mTopTitleBar = (TopTitleBar) findViewById(R.id.country_toptitlebar);
		mTopTitleBar.setVisiableAllTextBox(false);
		mTopTitleBar.disableSettingButton();
		mTopTitleBar.setTopTitleListener(this);

		((Button) findViewById(R.id.btn_save)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
		
		setCountryViews();
		setCheckButtons();
		
		showCheckButton();
	}

	/**
	 * Positions 0 to 7 must follow the same order as setCheckButtons and as the LocaleManager
	 * indices used by getCountryID, because one index addresses all three.
	 */
	private void setCountryViews() {
		mCountryViews = new LinearLayout[MAX_COUNTRY];
		LinearLayout view = null;

		// Spain
		view = (LinearLayout) findViewById(R.id.country_spain_view);
		view.setOnClickListener(this);
		mCountryViews[0] = view;
		// France
		view = (LinearLayout) findViewById(R.id.country_france_view);
		view.setOnClickListener(this);
		mCountryViews[1] = view;

		// Portugal
		view = (LinearLayout) findViewById(R.id.country_portugal_view);
		view.setOnClickListener(this);
		mCountryViews[2] = view;

		// Chile
		view = (LinearLayout) findViewById(R.id.country_chile_view);
		view.setOnClickListener(this);
		mCountryViews[3] = view;

		// Brasil
		view = (LinearLayout) findViewById(R.id.country_brasil_view);
		view.setOnClickListener(this);
		mCountryViews[4] = view;

		// Italia
		view = (LinearLayout) findViewById(R.id.country_italia_view);
		view.setOnClickListener(this);
		mCountryViews[5] = view;

		// England
		view = (LinearLayout) findViewById(R.id.country_england_view);
		view.setOnClickListener(this);
		mCountryViews[6] = view;

		// Peru
		view = (LinearLayout) findViewById(R.id.country_peru_view);
		view.setOnClickListener(this);
		mCountryViews[7] = view;
	}

	private void setCheckButtons() {
		mCheckButtons = new ImageButton[MAX_COUNTRY];
		ImageButton btn = null;

		// Spain
		btn = (ImageButton) findViewById(R.id.chk_spain);
		mCheckButtons[0] = btn;

		// France
		btn = (ImageButton) findViewById(R.id.chk_france);
		mCheckButtons[1] = btn;


		// Portugal
		btn = (ImageButton) findViewById(R.id.chk_portugal);
		mCheckButtons[2] = btn;


		// Chile
		btn = (ImageButton) findViewById(R.id.chk_chile);
		mCheckButtons[3] = btn;

		// Brasil
		btn = (ImageButton) findViewById(R.id.chk_brasil);
		mCheckButtons[4] = btn;


		// Italia
		btn = (ImageButton) findViewById(R.id.chk_italia);
		mCheckButtons[5] = btn;

		// England
		btn = (ImageButton) findViewById(R.id.chk_england);
		mCheckButtons[6] = btn;

		// Peru
		btn = (ImageButton) findViewById(R.id.chk_peru);
		mCheckButtons[7] = btn;

	}
	
	/**
	 * Writes the two-letter code to AppSettings first and the index to UserSettings second; a null
	 * mSettings skips only the second write.
	 */
	private void setSelectedCountry(int index) {
		String id = getCountryID(index);
		AppSettings.setCountry(this, id);
		
		if( mSettings == null) {
			return;
		}
		mSettings.setCountry(index);
	}

	/**
	 * Hides all eight ticks, then shows the one at mCountryIndex; a stored index outside 0 to 7
	 * would throw here during onCreate.
	 */
	private void showCheckButton() {

		for (int i = 0; i < MAX_COUNTRY; i++) {
			mCheckButtons[i].setVisibility(View.INVISIBLE);
		}

		mCheckButtons[mCountryIndex].setVisibility(View.VISIBLE);
	}

	// --------------------------------------------
	// OnClickListener
	// --------------------------------------------
	@Override
	public void onClick(View v) {

		switch( v.getId() ) {
		
		case R.id.btn_save:
			setSelectedCountry(mCountryIndex);     	
			finish();
			break;
			
		case R.id.btn_cancel:
			finish();
			break;		

		}
		
		// Save and cancel call finish() and then still reach this loop, which matches no row for
		// their ids. A row tap only moves the tick and returns.
		for (int i = 0; i < MAX_COUNTRY; i++) {
			if ( v.getId() == mCountryViews[i].getId() ) {
				mCountryIndex = i;
				showCheckButton();
				return;
			}
		}

	}

	// --------------------------------------------
	// OnTopTitleListener
	// --------------------------------------------
	@Override
	public void onTopTitleBack() {
		finish();
	}

	@Override
	public void onTopTitleSetting() {
		// Nothing
	}
	
	/**
	 * Maps a row index to a two-letter region code through the LocaleManager constants; any index
	 * that matches none of them falls back to "ES".
	 */
	public static String getCountryID( int offset ) {

		String id = "ES";

		switch (offset) {
		case LocaleManager.INDEX_SPAIN:
			id = "ES";
			break;

		case LocaleManager.INDEX_FRANCE:
			id = "FR";
			break;

		case LocaleManager.INDEX_PORTUGAL:
			id = "PT";
			break;

		case LocaleManager.INDEX_CHILE:
			id = "CL";
			break;

		case LocaleManager.INDEX_BRAZIL:
			id = "BR";
			break;

		case LocaleManager.INDEX_ITALIA:
			id = "IT";
			break;

		case LocaleManager.INDEX_ENGLAND:
			id = "GB";
			break;

		case LocaleManager.INDEX_PERU:
			id = "PE";
			break;
		}

		return id;
	}
}
