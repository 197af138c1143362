/*
 * Shows a weekly schedule as an 8-column grid of 200 cells: one label column plus seven day
 * columns, in 25 rows counting the header row. The grid is drawn off screen into a bitmap, which
 * is shown in a zoomable image view. onCreate reads the camera's JID and key from the intent.
 * drawImage then builds the grid once, records each cell's bounds and hands the bitmap to the
 * view. Later taps reported by the view's position listener call drawImage(x, y) again, which
 * tests the point against the saved bounds before drawing again from the grid's drawing cache.
 */
package com.priveria.shc.main.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ZoomableImageView;
import com.priveria.shc.constant.SHCConstant;
import com.priveria.shc.main.tab.CameraHome;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

import unnamed.CameraUtils;
import unnamed.PositionListener;

public class ScheduleSetup extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ScheduleSetup.class.getSimpleName();
	/**
	 * Column indexes into each row of mButtonXY: left edge, right edge (left plus width), top edge
	 * and bottom edge (top plus height).
	 */
	private static final int BUTTON_X = 0;
	private static final int BUTTON_X_WIDTH = 1;
	private static final int BUTTON_Y = 2;
	private static final int BUTTON_Y_HEIGHT = 3;

	private static int[] buttonResource = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
			R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8};
	private static final int ZOOM_IMAGE_SUN_CLICK	= 1;
	private static final int ZOOM_IMAGE_MON_CLICK	= 2;
	private static final int ZOOM_IMAGE_TUE_CLICK	= 3;
	private static final int ZOOM_IMAGE_WED_CLICK	= 4;
	private static final int ZOOM_IMAGE_THU_CLICK	= 5;
	private static final int ZOOM_IMAGE_FRI_CLICK	= 6;
	private static final int ZOOM_IMAGE_SAT_CLICK	= 7;
	private static final int[] WEEK_STRING_RESOURCE = {R.string.Sun, R.string.Mon, R.string.Tue, R.string.Wed,
			R.string.Thu, R.string.Fri, R.string.Sat};
	private String mPrivateKey		= null;
	private String mJid				= null;
	private String mModelName		= null;
	private ZoomableImageView mZoomImageView = null;
	/**
	 * Backing list for the grid adapter, filled with 200 unselected slots the first time drawImage
	 * runs; its size also sets how many cell bounds are recorded.
	 */
	private ArrayList<DaySlot> mDayArray = new ArrayList<>();
	/**
	 * Per-cell bounds in grid pixels, null until the first drawImage call; while it is null,
	 * drawImage records bounds instead of testing a tap against them.
	 */
	private float [][] mButtonXY	= null;
	private GridView mGridView		= null;
	private GridAdapter mAdapter	= null;
	/**
	 * Vertical offset added to the recorded top and bottom edges during tap tests; nothing in this
	 * class reassigns it, so it stays 0.
	 */
	private float mStartZoomViewY	= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.schedule_setup);
			initData();
			initUI();
			initUIData();
			// The first draw passes point (0, 0), which has no effect because mButtonXY is still
			// null and only the bounds-recording branch runs.
			drawImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		try {
			// Re-reads JID and key from the new intent; drawImage is not called, so the existing
			// grid and bitmap are kept.
			initData();
			initUI();
			initUIData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Hands the current JID and private key to CameraHome under the same keys initData reads
		// them from.
		Bundle bundle = new Bundle();
		bundle.putString("JID", mJid);
		bundle.putString("privateKey", mPrivateKey);
		moveTo(CameraHome.class, bundle);
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle!=null) {
			mPrivateKey = bundle.getString("privateKey");
			mJid = bundle.getString("JID");
			mModelName = mRosterManager.getModelName(mJid);
		}
	}

	/**
	 * Tap positions from the zoomable view are passed to drawImage, which tests them against the
	 * cells and draws again.
	 */
	private PositionListener onZoomItemClickListener = new PositionListener() {
		@Override
		public void onPositionChanged(float x, float y) {
			drawImage(x, y);
		}
	};

	private void initUI() {
		mZoomImageView = (ZoomableImageView) findViewById(R.id.scheduleZoomImageView);
		mZoomImageView.setOnItemClickListener(onZoomItemClickListener);
		if (CameraUtils.isBlank(mModelName)) {
			return;
		}
		SHCConstant.EnumCameraModel mode = CameraUtils.findCameraModel(mModelName);
		switch (mode) {
			case MODEL_SNH_1010N:
			case MODEL_SNH_1011N:
			case MODEL_SNH_1011NV:
			case MODEL_SNH_E6110BN:
			case MODEL_SNH_C6111BN:
			case MODEL_SNH_C6112BN:
			case MODEL_SNH_C6440BN:
			case MODEL_SNH_E6440BN:
			case MODEL_SNH_P6410BN:
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_C6430BN_SD:
			default:
				break;
		}
	}

	private void initUIData() {
		try {
			@SuppressWarnings("unused")
			String name = mRosterManager.getRosterInfo(mJid).getNickName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void drawImage() {
		drawImage(0, 0);
	}

	private void drawImage(float x, float y) {
		DisplayMetrics metrics;

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Bitmap size is relative to the screen: on a 1080x1920 display w = (int)(1.2*1080) = 1296
		// and h = (int)(0.66*1920) = 1267.
		int w = (int) (1.2 * metrics.widthPixels);
		int h = (int) (0.66 * metrics.heightPixels);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// The grid is never attached to a window, so it is measured and laid out by hand at
		// exactly the bitmap size; this runs only while mGridView is null.
		if (mGridView == null) {
			setZoomImageData();
			mGridView = new GridView(this);
			mGridView.setNumColumns(8);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mGridView.setLayoutParams(params);
			mAdapter = new GridAdapter(this);
			mGridView.setAdapter(mAdapter);
			// The drawing cache lets the off-screen grid be copied onto the canvas as a bitmap.
			mGridView.setDrawingCacheEnabled(true);

			mGridView.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
			mGridView.layout(0, 0, mGridView.getMeasuredWidth(), mGridView.getMeasuredHeight());
		}

		canvas.drawBitmap(mGridView.getDrawingCache(), 0, 0, new Paint());

		if (mButtonXY != null) {
			for (int i = 0; i < mButtonXY.length; i++) {
				// A point hits cell i when it lies inside the stored rectangle, edges included;
				// with 162-pixel-wide cells, x = 170 falls in the second column (162 to 324).
				if (mButtonXY[i][BUTTON_X] <= x && x <= mButtonXY[i][BUTTON_X_WIDTH]
						&& mButtonXY[i][BUTTON_Y] + mStartZoomViewY <= y
								&& y <= mButtonXY[i][BUTTON_Y_HEIGHT] + mStartZoomViewY) {
					onClickItem(i);
					// Copies the grid cache onto the canvas again after the click handler has run.
					canvas.drawBitmap(mGridView.getDrawingCache(), 0, 0, new Paint());
				}
			}
		} else {
			// First pass: remember the bounds of every grid cell for hit testing
			mButtonXY = new float[mDayArray.size()][4];
			// Bounds are read from the laid-out children by index, so child i must match adapter
			// position i.
			for (int i = 0; i < mDayArray.size(); i++) {
				View childView = mGridView.getChildAt(i);
				mButtonXY[i][BUTTON_X] = childView.getLeft();
				mButtonXY[i][BUTTON_X_WIDTH] = mButtonXY[i][BUTTON_X] + childView.getWidth();

				mButtonXY[i][BUTTON_Y] = childView.getTop();
				mButtonXY[i][BUTTON_Y_HEIGHT] = mButtonXY[i][BUTTON_Y] + childView.getHeight();
			}
		}

		mZoomImageView.setImageBitmap(bitmap);

	}

	private void setZoomImageData() {
		DaySlot slot;
		// 200 slots fill 25 rows of 8 columns, matching the /8 and /25 cell sizes in getView.
		for (int i = 0; i < 200; i++) {
			slot = new DaySlot();
			slot.selected = false;

			mDayArray.add(slot);
		}
	}

	private void onClickItem(int position) {
	}

	/**
	 * Supplies one TextView per slot; position 0 is the top-left corner, positions 1 to 7 are
	 * weekday headers and every later multiple of 8 is an hour label.
	 */
	public final class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		} // GridAdapter(Context)

		@Override
		public final int getCount() {
			return mDayArray.size();
		} // final int getCount()

		@Override
		public final Object getItem(int position) {
			return mDayArray.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hour, null);
				holder = new ViewHolder();
				holder.hourText = (TextView) convertView.findViewById(R.id.hourTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Each cell takes an eighth of the bitmap width and a twenty-fifth of its height; the
			// int cast comes before the division, so 1296/8 = 162 and 1267/25 = 50 pixels.
			int w = (int) (1.2 * metrics.widthPixels) / 8;
			int h = (int) (0.66 * metrics.heightPixels) / 25;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
			holder.hourText.setLayoutParams(params);

			DaySlot slot = null;
			if (mDayArray != null) {
				slot = mDayArray.get(position);
			}

			if (slot == null) {
				return convertView;
			}

			// First column: hour labels
			if (position % 8 == 0 && position != 0) {
				final int time = position / 8;
				holder.hourText.setBackgroundColor(Color.GRAY);
				holder.hourText.setText(String.valueOf(time));
			}

			// First row: weekday labels
			if (position >= 0 && position < 8) {
				holder.hourText.setBackgroundColor(Color.LTGRAY);

				if (position > 0) {
					holder.hourText.setText(getString(WEEK_STRING_RESOURCE[position - 1]));
				}
			}

			// Selection state comes from the slot, so the view follows mDayArray.
			holder.hourText.setSelected(slot.selected);

			return convertView;
		}

		final class ViewHolder {
			TextView hourText;

		}

	} // GridAdapter class

	public final class DaySlot {
		boolean selected;
	}

	@Override
	public void onClick(View view) {
	}
}
