/*
 * Provides a compound title bar. It inflates top_title into itself and sends clicks on its back
 * and settings buttons to one OnTopTitleListener. Setters fill in the title, group and time text.
 * The show and hide methods switch between VISIBLE and INVISIBLE, so hidden parts keep their space
 * and the other views stay in place. If no listener is set, clicks are ignored.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatec.smartcam.R;

public class TopTitleBar extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Implemented by the hosting screen: one callback for each button.
	 */
	public interface OnTopTitleListener {
		void onTopTitleBack();
		void onTopTitleSetting();
	}
	
	private OnTopTitleListener mTopTitleListener;

	public TopTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this bar, so the later
		// findViewById calls on the bar find them.
		inflater.inflate(R.layout.top_title, this);
		
		ImageButton btn;
		btn = (ImageButton)findViewById(R.id.top_backbutton);
		btn.setOnClickListener( this );
		btn = (ImageButton)findViewById(R.id.top_settingbutton);
		btn.setOnClickListener( this );
	}
	
	public void setTopTitleListener( OnTopTitleListener listener ) {
		mTopTitleListener = listener;
	}
	
	public void setVisiableTextBox( boolean b ) {
		LinearLayout layoutNameText;
		layoutNameText = (LinearLayout)findViewById(R.id.navigation_text_box);
		if( b == true )
			layoutNameText.setVisibility(View.VISIBLE);
		else
			layoutNameText.setVisibility(View.INVISIBLE);
	}
	
	public void setVisiableAllTextBox( boolean b ){
		
		LinearLayout layoutAllText;
		layoutAllText = (LinearLayout) findViewById(R.id.toptitlebar_textbox);
		
		if(b == true)
			layoutAllText.setVisibility(View.VISIBLE);
		else
			layoutAllText.setVisibility(View.INVISIBLE);
		
	}
	
	public void setTitleText( String text ) {
		TextView tv = (TextView)findViewById(R.id.nevigationText);
		tv.setText( text );
	}
	
	public void setCameraGroup( String name ) {
		TextView tv = (TextView)findViewById(R.id.navigation_group_text);
		tv.setText( name );
	}

	/**
	 * Non-empty text gets a spaced dot in front as a separator, so "12:30" shows as "   .
	 * 12:30". An empty string clears the view.
	 */
	public void setCameraTime( String time ) {
		if( !time.equals("") )
			time = "   .   " + time;
		
		TextView tv = (TextView)findViewById(R.id.navigation_time_text);
		tv.setText( time );
	}
	
	public void enableBackButton() {
		ImageButton btn;
		btn  = (ImageButton)findViewById(R.id.top_backbutton);
		btn.setVisibility( View.VISIBLE );
	}
	
	public void disableBackButton() {
		ImageButton btn;
		btn  = (ImageButton)findViewById(R.id.top_backbutton);
		btn.setVisibility( View.INVISIBLE );
	}

	public void enableSettingButton() {
		ImageButton btn;
		btn  = (ImageButton)findViewById(R.id.top_settingbutton);
		btn.setVisibility( View.VISIBLE );
	}
	public void disableSettingButton() {
		ImageButton btn;
		btn  = (ImageButton)findViewById(R.id.top_settingbutton);
		btn.setVisibility( View.INVISIBLE );
	}

	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.top_backbutton:
			// The null check means clicks that arrive before setTopTitleListener is called do
			// nothing.
			if( mTopTitleListener != null )
				mTopTitleListener.onTopTitleBack();
			break;
		case R.id.top_settingbutton:
			if( mTopTitleListener != null )
				mTopTitleListener.onTopTitleSetting();
			break;
		default:
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
}
