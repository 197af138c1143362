/*
 * Keeps the item views that a WheelView's layout no longer shows so they can be reused.
 * recycleItems moves the children outside the visible range into one of two lists, and pollView
 * hands views back in the order they were stored.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public final class WheelViewRecycler {
  public List<View> cachedViews;
  public List<View> emptyViews;
  private WheelView wheel;

  public WheelViewRecycler(WheelView wheel) {
    this.wheel = wheel;
  }

  // Removes the children that lie outside the range and keeps them for reuse; returns the new first index.
  public final int recycleItems(LinearLayout layout, int firstItem, Range range) {
    int i = firstItem;
    int j = 0;
    // i is the item index of child j: a kept child advances j, while a removed one shifts the rest
    // down, so j stays.
    while (j < layout.getChildCount()) {
      if ((i >= range.start) && (i <= range.getEnd())) {
        j++;
      } else {
        View localView = layout.getChildAt(j);
        int k = wheel.getViewAdapter().getItemsCount();
        // Views for real items, or for any item on a cyclic wheel, go to cachedViews, and the rest
        // go to emptyViews.
        if ((i >= 0 && i < k) || wheel.isCyclic) {
          this.cachedViews = addToList(localView, cachedViews);
        } else {
          this.emptyViews = addToList(localView, emptyViews);
        }
        layout.removeViewAt(j);
        // Example: firstItem 5, children for items 5-8 and a range of 6 to 7. Item 5 is removed at
        // position 0, so 6 is returned; item 8 is removed later and does not change it.
        if (j == 0) {
          firstItem++;
        }
      }
      i++;
    }
  
    return firstItem;
  }

  public final void clearAll() {
    if (cachedViews != null)
      cachedViews.clear();
    if (emptyViews != null)
      emptyViews.clear();
  }

  private static List<View> addToList(View view, List<View> list) {
    // Lists are created on first use, so both stay null until something is recycled.
    if (list == null)
      list = new LinkedList<>();
    list.add(view);
    return list;
  }

  public static View pollView(List<View> list) {
    if ((list != null) && (list.size() > 0)) {
      View localView = list.get(0);
      list.remove(0);
      return localView;
    }
    return null;
  }
}
