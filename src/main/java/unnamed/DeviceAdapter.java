/*
 * List adapter that draws one row per DeviceItem, inflating the given layout and filling in the
 * row's image and serial text. The list is kept by reference in the public devices field, so
 * callers change what is shown by changing that same list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatec.smartcam.R;

import java.util.ArrayList;

public final class DeviceAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int layoutId;
    public ArrayList<DeviceItem> devices;

    @SuppressWarnings("rawtypes")
    public DeviceAdapter(Context context, int layoutId, ArrayList<DeviceItem> items) {
    	
        inflater = LayoutInflater.from(context);
        this.devices = items;
        this.layoutId = layoutId;
    }

    @Override
    public final int getCount() {
    	return devices.size();
    }

    @Override
    public final Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the item id, so an item's id changes whenever items before it
        // are added or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
        // A recycled row is reused as-is and both views are refilled below. The layout must
        // contain xmlDeviceImage and xmlDeviceSerial, or the lookups return null and the setters
        // throw.
        if (null == convertView) 
        	convertView = inflater.inflate(layoutId, parent, false);
        
        DeviceItem item = devices.get(position);
        
        ImageView imagemImageView = (ImageView) convertView.findViewById(R.id.xmlDeviceImage);		
		TextView serieTextView = (TextView) convertView.findViewById(R.id.xmlDeviceSerial);
		imagemImageView.setImageResource(item.imageRes);
		serieTextView.setText(item.getSerial());
		
        return convertView;
    }
}
