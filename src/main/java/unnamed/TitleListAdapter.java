/*
 * Shows a list of strings, one per row, by inflating the given row layout and writing each string
 * into its titleTextView. Rows are recycled: getView reuses convertView and keeps a SparseArray of
 * looked-up child views in the row's tag, so findViewById runs once per row view. The list is kept
 * by reference, not copied.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallatec.smartcam.R;

import java.util.ArrayList;

public class TitleListAdapter extends BaseAdapter {
	@SuppressWarnings({"unused", "UnusedDeclaration"})
	private static final String TAG = "hw";

	private Context context = null;
	private int layoutResId = 0;
	private ArrayList<String> items = null;

	public TitleListAdapter(Context context, int layoutResource, ArrayList<String> items) {
		this.context = context;
		this.layoutResId = layoutResource;
		this.items = items;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter.getCount()
	 */
	@Override
	public int getCount() {
		int count = items.size();
		return count;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter.getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter.getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter.getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			
			convertView = inflater.inflate(layoutResId, parent, false); 
		}
		
		int resId = R.id.titleTextView;

		// cache 찾기.
		@SuppressWarnings("unchecked")
		SparseArray<View> viewCache = (SparseArray<View>)convertView.getTag();
		
		// A fresh row view gets an empty cache keyed by child view id.
		if(viewCache == null){
			viewCache = new SparseArray<View>();
			
			convertView.setTag(viewCache);
		}
		
		// cache에서 view 가져오기.
		View viewItem = viewCache.get(resId);
		// On a cache miss, the child is looked up once and stored.
		if(viewItem == null){
			viewItem = convertView.findViewById(resId);
			
			viewCache.put(resId, viewItem);
		}
		
		TextView text1 = (TextView)viewItem;
		String text = (String)getItem(position);
		// Skips setText when the recycled row already shows this string, for example when the same
		// position is bound again.
		if (!text.equals(text1.getText().toString())) {
			text1.setText(text);
		}

		return convertView;
	}
}
