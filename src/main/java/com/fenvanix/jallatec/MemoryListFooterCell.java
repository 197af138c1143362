/*
 * Footer row for a list that inflates its own layout into this LinearLayout and shows a load-more
 * title above a total-count text. Callers update the count through one of two setTotalFileNumber
 * overloads, and the two-argument one also hides the title once everything is loaded.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MemoryListFooterCell extends LinearLayout {

	public MemoryListFooterCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated children to this layout, so the findViewById
		// calls below can find them.
		inflater.inflate(R.layout.memory_list_footer_cell, this);		
		
		((TextView) this.findViewById(R.id.memory_list_footer_title))
				.setText(this.getResources().getString(
						R.string.btn_list_load_more));

		((TextView) this.findViewById(R.id.memory_list_footer_text))
				.setText("0 "
						+ this.getResources().getString(
								R.string.memory_list_total));
	}

	/**
	 * Rewrites the count text, then shows the load-more title only while items remain. For
	 * example, 20 loaded of 50 keeps it VISIBLE, while 50 of 50 (or more) sets GONE so it takes no
	 * space.
	 */
	public void setTotalFileNumber(int loadedCount, int totalCount) {
		((TextView) this.findViewById(R.id.memory_list_footer_text))
				.setText(Integer.toString(totalCount)
						+ "  "
						+ this.getResources().getString(
								R.string.memory_list_total));
				
		TextView loadTextView = (TextView) this.findViewById(R.id.memory_list_footer_title);
		if (loadedCount >= totalCount){
			loadTextView.setVisibility(View.GONE);
		}else{
			loadTextView.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Changes only the count text; the load-more title keeps whatever visibility it last had.
	 */
	public void setTotalFileNumber(int totalCount) {
		((TextView) this.findViewById(R.id.memory_list_footer_text))
				.setText(Integer.toString(totalCount)
						+ "  "
						+ this.getResources().getString(
								R.string.memory_list_total));		
	}
}
