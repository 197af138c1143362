/*
 * Stands in for the adapter interface of the android-wheel library (kankan.wheel.widget.adapters),
 * which no registry serves: only the members WheelView uses.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks the library's registerDataSetObserver and unregisterDataSetObserver methods.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The row view for item index; convertView is a recycled row or null. */
	View getItem(int index, View convertView, ViewGroup parent);

	/** A blank row of the same height, shown above the first and below the last item. */
	View getEmptyItem(View convertView, ViewGroup parent);
}
