/*
 * Shows a terms-of-service section and a privacy-policy section that open and close like an
 * accordion, each with its own arrow icon. The intent extra "item" picks which section starts
 * open, and the title bars toggle the sections on tap. The two flags isTSVisible and isPPVisible
 * follow what is on screen, and setItemStatus is the single place that changes visibility, icons
 * and the other section's flag.
 */
package com.priveria.shc.main.member;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.priveria.shc.common.BaseActivity;
import com.jallatec.smartcam.R;

public class AcceptingTerms extends BaseActivity implements View.OnClickListener{
	ScrollView mTermsScrollLayout, mPrivacyScrollLayout;
	ImageView mTermsImageView, mPrivacyImageView;
	boolean isTSVisible = false, isPPVisible = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.accepting_terms);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void init() {
		RelativeLayout termsTitleLayout, privacyTitleLayout;
		termsTitleLayout = (RelativeLayout)findViewById(R.id.xmlTermsLayout);
		privacyTitleLayout = (RelativeLayout)findViewById(R.id.xmlPrivacyLayout);
		mTermsImageView = (ImageView)findViewById(R.id.xmlTermsImageView);
		mPrivacyImageView = (ImageView)findViewById(R.id.xmlPrivacyImageView);
		mTermsScrollLayout = (ScrollView)findViewById(R.id.xmlTermsScrollLayout);
		mPrivacyScrollLayout = (ScrollView)findViewById(R.id.xmlPrivacyScrollLayout);
		
		termsTitleLayout.setOnClickListener(this);
		privacyTitleLayout.setOnClickListener(this);
		
		// The layout id is stored as the tag so onClick can tell the two title bars apart by
		// reading the tag back as an Integer.
		termsTitleLayout.setTag(R.id.xmlTermsLayout);
		privacyTitleLayout.setTag(R.id.xmlPrivacyLayout);
		
		// A missing extra gives 0, so the terms section opens by default. A value other than 0 or
		// 1 sets isPPVisible but changes no view, because setItemStatus only handles 0 and 1.
		int intent = getIntent().getIntExtra("item", 0);
		if(intent==0)isTSVisible = true;
		else isPPVisible = true;
		setItemStatus(intent, true);
	}
	
	/**
	 * Item 0 works on the terms section and item 1 on the privacy section. In either case the
	 * other section is always collapsed and its flag cleared, so at most one section is open after
	 * any call.
	 */
	private void setItemStatus(int item, boolean show) {

		switch (item) {

		case 0:
			if(show) {
				mTermsScrollLayout.setVisibility(View.VISIBLE);
				mTermsImageView.setImageResource(R.drawable.list_arrow_down_selected);
			} else {
				mTermsScrollLayout.setVisibility(View.GONE);
				mTermsImageView.setImageResource(R.drawable.list_arrow_down_normal);
			}
			mPrivacyScrollLayout.setVisibility(View.GONE);
			mPrivacyImageView.setImageResource(R.drawable.list_arrow_down_normal);
			isPPVisible = false;
			break;
		case 1:
			if(show) {
				mPrivacyScrollLayout.setVisibility(View.VISIBLE);
				mPrivacyImageView.setImageResource(R.drawable.list_arrow_down_selected);
			} else {
				mPrivacyScrollLayout.setVisibility(View.GONE);
				mPrivacyImageView.setImageResource(R.drawable.list_arrow_down_normal);
			}
			mTermsScrollLayout.setVisibility(View.GONE);
			mTermsImageView.setImageResource(R.drawable.list_arrow_down_normal);
			isTSVisible = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer)v.getTag(); 
		if(tag == R.id.xmlTermsLayout) {
			isTSVisible = !isTSVisible;
			// The visibility picks which branch runs. If terms is open, the flag flips to false
			// and item 1 runs with show false, which hides both sections. If terms is closed, the
			// flag flips to true and item 0 opens terms and closes privacy.
			setItemStatus(mTermsScrollLayout.getVisibility()==View.VISIBLE?1:0, isTSVisible);
		} else if(tag == R.id.xmlPrivacyLayout) {
			isPPVisible = !isPPVisible;
			// Mirrors the terms case. If privacy is closed, item 1 with show true opens it. If
			// privacy is open, item 0 with show false hides both sections and leaves isPPVisible
			// false.
			setItemStatus(mPrivacyScrollLayout.getVisibility()!=View.VISIBLE?1:0, isPPVisible);
		}
	}
}
