/*
 * Callback for a tap on a WheelView item, given the wheel and the item's index.
 */
package unnamed;

import kankan.wheel.widget.WheelView;

public abstract interface WheelItemClickListener {
  public abstract void onItemClicked(WheelView wheel, int itemIndex);
}
