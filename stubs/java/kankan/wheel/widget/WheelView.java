/*
 * Stands in for WheelView of the android-wheel library (kankan.wheel.widget), which no registry
 * serves. Own small code with only the members the app uses: a vertical picker that shows
 * visibleItems rows of its adapter with the current item in the middle. Dragging moves the current
 * item, a tap on a row reports it to the clicking listeners. No fling and no scroll animation.
 * Rows are kept and reused through unnamed.WheelViewRecycler.
 */
package kankan.wheel.widget;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;
import unnamed.Range;
import unnamed.WheelItemClickListener;
import unnamed.WheelViewRecycler;

public class WheelView extends View {
	/** Read by WheelViewRecycler: a cyclic wheel wraps around after its last item. */
	public boolean isCyclic = false;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private LinearLayout itemsLayout;
	private int firstItem;
	private int scrollingOffset;
	private float lastY;
	private boolean moved;
	private final int touchSlop;
	private final Paint centerPaint = new Paint();
	private final WheelViewRecycler recycler = new WheelViewRecycler(this);
	private final List<WheelItemClickListener> clickingListeners = new LinkedList<WheelItemClickListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		centerPaint.setStyle(Paint.Style.STROKE);
		centerPaint.setColor(Color.GRAY);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * The adapter is only stored here. android-wheel's WheelView also registers a data set
	 * observer on it and rebuilds its rows when the data changes; this stub cannot, because its
	 * adapter has no such methods.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		recycler.clearAll();
		if (itemsLayout != null)
			itemsLayout.removeAllViews();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter wraps on a cyclic wheel and is ignored otherwise. The move is
	 * always immediate; animated is accepted for the callers.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0)
			return;
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return;
			index = ((index % count) + count) % count;
		}
		// No changing listener is told of the move. android-wheel's WheelView notifies its
		// changing listeners with the old and new item here.
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public void addClickingListener(WheelItemClickListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return (viewAdapter == null) ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return (itemsLayout == null || itemsLayout.getChildCount() == 0) ? 0 : itemsLayout.getChildAt(0).getMeasuredHeight();
	}

	/**
	 * Fills itemsLayout with the rows from one above to one below the visible ones, reusing rows
	 * that are still in range.
	 */
	private void buildItems(int width) {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		Range range = new Range(currentItem - visibleItems / 2 - 1, visibleItems + 2);
		firstItem = recycler.recycleItems(itemsLayout, firstItem, range);
		if (itemsLayout.getChildCount() == 0)
			firstItem = range.start;
		for (int i = firstItem - 1; i >= range.start; i--) {
			itemsLayout.addView(getItemView(i), 0);
			firstItem = i;
		}
		for (int i = firstItem + itemsLayout.getChildCount(); i <= range.getEnd(); i++)
			itemsLayout.addView(getItemView(i));
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
	}

	private View getItemView(int index) {
		int count = viewAdapter.getItemsCount();
		if ((index >= 0 && index < count) || isCyclic)
			return viewAdapter.getItem(((index % count) + count) % count, WheelViewRecycler.pollView(recycler.cachedViews), itemsLayout);
		return viewAdapter.getEmptyItem(WheelViewRecycler.pollView(recycler.emptyViews), itemsLayout);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (getItemsCount() > 0) {
			buildItems(width);
			height = getItemHeight() * visibleItems;
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getItemsCount() == 0)
			return;
		buildItems(getWidth());
		int itemHeight = getItemHeight();
		int center = (getHeight() - itemHeight) / 2;
		canvas.save();
		canvas.translate(0, center - (currentItem - firstItem) * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawRect(0, center, getWidth() - 1, center + itemHeight, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = getItemHeight();
		if (getItemsCount() == 0 || itemHeight == 0)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			moved = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			if (!moved && Math.abs(dy) < touchSlop)
				break;
			moved = true;
			lastY = event.getY();
			scroll((int) dy, itemHeight);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				int index = currentItem + (int) Math.floor((event.getY() - (getHeight() - itemHeight) / 2f) / itemHeight);
				int count = getItemsCount();
				if (isCyclic || (index >= 0 && index < count)) {
					index = ((index % count) + count) % count;
					for (WheelItemClickListener listener : clickingListeners)
						listener.onItemClicked(this, index);
				}
			}
			scrollingOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy pixels; every half row passed changes the current item. A wheel that is
	 * not cyclic stops at its first and last item.
	 */
	private void scroll(int dy, int itemHeight) {
		int count = getItemsCount();
		scrollingOffset += dy;
		while (scrollingOffset > itemHeight / 2) {
			if (!isCyclic && currentItem == 0) {
				scrollingOffset = itemHeight / 2;
				break;
			}
			currentItem = (currentItem - 1 + count) % count;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2) {
			if (!isCyclic && currentItem == count - 1) {
				scrollingOffset = -itemHeight / 2;
				break;
			}
			currentItem = (currentItem + 1) % count;
			scrollingOffset += itemHeight;
		}
		invalidate();
	}
}
