/*
 * Builds a popup from one of two layouts, chosen by orientation, and fills its tracks container
 * with one title row per added item. show measures the popup and opens it on whichever side of the
 * anchor has more room. It then clamps the x position to the screen and moves the visible arrow so
 * that it points at the anchor's centre. The window is focusable, outside-touchable and has a
 * transparent background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallatec.smartcam.R;

/**
 * Help tooltip: a bubble with a row (HORIZONTAL) or column (VERTICAL) of ActionItems, anchored to
 * a view with its arrow pointing at the anchor's centre. It opens below the anchor, or above it
 * when there is more room above. A tap on an item or outside closes it.
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Context context;
	private LayoutInflater inflater;
	private int orientation;
	private View rootView;
	private ViewGroup tracks;
	private PopupWindow window;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal : R.layout.popup_vertical, null);
		tracks = (ViewGroup) rootView.findViewById(R.id.tracks);
		// The last argument makes the window focusable, so it takes key focus while it is open.
		window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Transparent, so only the bubble drawn by the layout itself is visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addItem(ActionItem action) {
		// Inflated against tracks without being attached, so the row gets layout params from
		// tracks; addView below attaches it.
		View item = inflater.inflate(orientation == HORIZONTAL ? R.layout.action_item_horizontal : R.layout.action_item_vertical, tracks, false);
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an item only closes the popup; nothing from the ActionItem runs here.
				window.dismiss();
			}
		});
		tracks.addView(item);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// onTop is true when the space above the anchor is larger than the space below it. For
		// example, an anchor at y 1500 that is 200 px tall on a 1920 px screen has 1500 above and
		// 220 below, so the popup opens above.
		boolean onTop = location[1] > screenHeight - (location[1] + anchor.getHeight());

		// The arrow on the side facing the anchor is shown: arrow_down when the popup sits above,
		// arrow_up when it sits below. The other arrow is INVISIBLE, so it still keeps its space
		// in the layout.
		View arrow = rootView.findViewById(onTop ? R.id.arrow_down : R.id.arrow_up);
		arrow.setVisibility(View.VISIBLE);
		rootView.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down).setVisibility(View.INVISIBLE);
		// Measured unconstrained so that its natural size is known before it is placed.
		rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int popupWidth = rootView.getMeasuredWidth();
		int popupHeight = rootView.getMeasuredHeight();

		// x centres the popup on the anchor, then is clamped to the screen. For example, an anchor
		// at x 20 and 40 px wide with a 200 px popup gives 20 + (40 - 200) / 2 = -60, clamped to
		// 0.
		int x = Math.max(0, Math.min(location[0] + (anchor.getWidth() - popupWidth) / 2, screenWidth - popupWidth));
		// Above the anchor, the popup's bottom meets the anchor's top; below it, the popup's top
		// meets the anchor's bottom.
		int y = onTop ? location[1] - popupHeight : location[1] + anchor.getHeight();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// The margin is the anchor's centre minus x minus half the arrow. With the numbers above
		// and a 20 px arrow, that is 40 - 0 - 10 = 30, so the arrow stays on the anchor even
		// though the popup was clamped.
		params.leftMargin = location[0] + anchor.getWidth() / 2 - x - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(params);

		// The animation matches the side the popup opens on.
		window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
