/*
 * Turns indices into text rows for a wheel. Subclasses supply the item count and the text. getItem
 * inflates a row or reuses one, finds its text view and fills it, and getEmptyItem hands out an
 * invisible row for slots without an item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Text rows for a WheelView. Each row is inflated from itemResource; its text view is the view
 * with id itemTextResource, or the row itself while that id is 0.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Defaults to 24; rows bound earlier keep their old size until they are bound again.
	 */
	private int textSize = 24;

	protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Size in sp of the row text.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = (convertView != null) ? convertView : inflater.inflate(itemResourceId, parent, false);
		// With a nonzero id the row must contain a TextView with that id, and with id 0 the row
		// itself must be a TextView, or the cast throws ClassCastException.
		TextView text = (TextView) ((itemTextResourceId == 0) ? view : view.findViewById(itemTextResourceId));
		text.setText(getItemText(index));
		text.setTextSize(textSize);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = (convertView != null) ? convertView : inflater.inflate(itemResourceId, parent, false);
		view.setVisibility(View.INVISIBLE);
		return view;
	}

	@Override
	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
