/*
 * Wizard page fragment that inflates a test layout and shows a bitmap as the background of its
 * ImageView. The ImageView is looked up in onActivityCreated, so setDraw works only after that
 * point; before it mFragmentImageView is null.
 */
package com.elvodex.test;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallatec.smartcam.R;

public class TestFragMent extends com.priveria.shc.main.wizard.BaseWizardFragment {
    private static final String TAG = TestFragMent.class.getSimpleName();
    private ImageView mFragmentImageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.swipe_fragment_test, container, false);
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi();
    }

    /**
     * A null bitmap gives an empty BitmapDrawable, which is how callers clear the page background.
     */
    public void setDraw(Bitmap bm){
        Drawable d = new BitmapDrawable(bm);
		mFragmentImageView.setBackgroundDrawable(d);

    }
    private void initUi() {
        mFragmentImageView = (ImageView)getView().findViewById(R.id.fragmentImageView);
    }

    @Override
	public void onShowView() {

	}

}
