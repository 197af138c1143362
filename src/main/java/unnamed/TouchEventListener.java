/*
 * Callback contract that hands implementers an Android MotionEvent through one void method.
 */
package unnamed;

import android.view.MotionEvent;

public interface TouchEventListener {

	public void setRenderViewTouchEvent(MotionEvent event);
}
