/*
 * Start screen that shows the flag for the stored country and offers two buttons. One opens the
 * country picker and the other opens login. When the picker returns, the activity finishes and
 * starts a fresh copy of itself, so the locale and flag are built again from the new setting.
 * Reading the flag also copies the stored country into AppSettings as a side effect.
 */
package com.fenvanix.jallatec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import unnamed.AppSettings;

public class FrontActivity extends BaseLangActivity  implements View.OnClickListener, TopTitleBar.OnTopTitleListener 
{
	
	private LocaleManager mLocaleManager;
	
	private final int LoginCode = 100;
	private final int CountryCode = 200;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mLocaleManager = new LocaleManager(this);
		mLocaleManager.setLocale();
		
		setContentView(R.layout.front_activity);
		TopTitleBar titlebar = (TopTitleBar)findViewById(R.id.front_toptitlebar);
		titlebar.disableSettingButton();
		titlebar.disableBackButton();
		titlebar.setVisiableAllTextBox(false);
		titlebar.setTopTitleListener(this);
		
		ImageButton img_btn = (ImageButton)findViewById(R.id.btn_country);
		img_btn.setImageResource(getCountryImageID());
		img_btn.setOnClickListener(this);
		
		Button btn = (Button)findViewById(R.id.btn_enter);
		btn.setOnClickListener(this);
	}
	
	/**
	 * Maps the stored country index to a flag drawable and first pushes the matching country ID
	 * into AppSettings. An index that matches none of the eight cases leaves the id at 0.
	 */
	private int getCountryImageID() 
	{
		UserSettings settingsInfo = new UserSettings(this);
		int country = settingsInfo.getCountry();
		
		AppSettings.setCountry(this, SetCountryActivity.getCountryID(country));
		
		int id = 0;
		switch(country)
		{
		case LocaleManager.INDEX_SPAIN:
			id = R.drawable.flag_spain;
			break;
		case LocaleManager.INDEX_FRANCE:
			id = R.drawable.flag_france;
			break;
		case LocaleManager.INDEX_PORTUGAL:	
			id = R.drawable.flag_portugal;
			break;
	    case LocaleManager.INDEX_CHILE:
	    	id = R.drawable.flag_chile;
	    	break;
		case LocaleManager.INDEX_BRAZIL:
			id = R.drawable.flag_brazil;
			break;
		case LocaleManager.INDEX_ITALIA:
			id = R.drawable.flag_italy;
			break;
		case LocaleManager.INDEX_ENGLAND:
			id = R.drawable.flag_england;
			break;
		case LocaleManager.INDEX_PERU:
			id = R.drawable.flag_pe;
			break;
		default:
			break;
		}
	
		return id;
	}
	
	@Override
	public void onClick(View v) 
	{
		Intent intent;
		int id = v.getId();
		
		switch(id)
		{
		case R.id.btn_country:
			intent = new Intent(this, SetCountryActivity.class);
			// Started for a result so that onActivityResult can rebuild this screen after a
			// country is chosen.
			startActivityForResult(intent, CountryCode);
			break;
		case R.id.btn_enter:
			intent = new Intent(this, LoginActivity.class);
			// Login is started without a result, so this screen stays underneath it.
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
		// The restart happens for any result code, including a cancelled pick.
		case CountryCode:
			finish();
			startActivity(new Intent(this, FrontActivity.class));
			break;
		}
	}

	@Override
	public void onTopTitleBack() {
		this.finish();
		
	}

	@Override
	public void onTopTitleSetting() {
		
	}
}
