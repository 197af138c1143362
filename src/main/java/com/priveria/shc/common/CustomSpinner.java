/*
 * A Spinner that reports its window gaining or losing focus to an optional listener, set through
 * setOnWindowFocusChanged, before the normal dispatch runs; with no listener it behaves like a
 * plain Spinner.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {
	private WindowFocusListener focusListener = null;
	
	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSpinner(Context context) {
		super(context);
	}
	
	public void setOnWindowFocusChanged(WindowFocusListener listener) {
		focusListener = listener;
	}
    
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
	    // The listener is called ahead of super, so it sees the change before the view and its
	    // children handle it.
	    if (focusListener != null) {
	        if (hasFocus) {
	            focusListener.onFocusGained();
	        } else {
	            focusListener.onFocusLost();
	        }
	    }
	    super.dispatchWindowFocusChanged(hasFocus);
	}
	
	public interface WindowFocusListener {
	    public void onFocusLost();
	    public void onFocusGained();
	}
}
