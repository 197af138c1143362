/*
 * Adapter for the video list. Each row shows a VideoItem's date and time, icons for its YouTube,
 * Google Drive and Picasa links, and a send-to-gallery button. getView stores each link, or the
 * VideoDTO, as the view's tag and registers the adapter itself as the click listener. onClick
 * reads that tag back to either open the URL in a browsable activity or start a DownloadVideoTask.
 * The image and button fields only ever refer to the views of the row bound most recently.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenix.jallatec.rsi.dto.cam.VideoDTO;
import com.priveria.shc.main.event.EventList;
import com.jallatec.smartcam.R;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = "ea";
	ImageView mnsImage = null;
    ImageView googleDriveImage = null;
    ImageView youtubeImage = null;
    ImageView picasaImage= null;
    Button sendGalleryButton = null;
    private final ArrayList<VideoItem> items;
    private final LayoutInflater inflater;
    private final int layoutId;
    private final Context context;
    
    private final int viewTypeZero = 0;
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;

    @SuppressWarnings("rawtypes")
    public VideoListAdapter(Context context, int layoutId, ArrayList<VideoItem> items) {
    	this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
    	return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	
    	
        // Recycled rows are fully rebound: tag, visibility and listener are reset below for every
        // icon. This keeps a previous item's links out of a reused row.
        if (null == convertView) {
        	convertView = inflater.inflate(layoutId, parent, false); //parent
        }
        
        VideoItem item = null;
        item = items.get(position);
        
        TextView textReverseDate = (TextView) convertView.findViewById(R.id.time_YYYYMMDD);
        textReverseDate.setText(item.date);
        // The row position is stored as a string tag on the date view.
        textReverseDate.setTag(String.valueOf(position));
        
        TextView text2 = (TextView) convertView.findViewById(R.id.time_HHMMSS);
        text2.setText(item.time);
        
        this.mnsImage = (ImageView) convertView.findViewById(R.id.MnS_image);
        // mnsId is stored in the tag as an Integer. The field itself is then cleared, so only the
        // tag remains.
        this.mnsImage.setTag(item.mnsId);
        this.mnsImage = null;

        // youtube
        this.youtubeImage = (ImageView) convertView.findViewById(R.id.youtube_image);
        this.youtubeImage.setTag(item.youtubeUrl);
        // This visibility choice is always replaced by the trimmed check below. Only
        // setEnabled(true) for an empty URL survives it. A null URL throws here.
        if (((String) this.youtubeImage.getTag()).equals("")){
        	this.youtubeImage.setVisibility(View.VISIBLE);
        	this.youtubeImage.setEnabled(true);
        } else {
        	this.youtubeImage.setVisibility(View.GONE);
        }
        
        String sYouTube = item.youtubeUrl.trim();
        // A URL that is blank after trimming, or the literal text "null", hides the icon; any
        // other value shows it. The untrimmed value is what stays in the tag.
        if (sYouTube.equals("null") || sYouTube.equals("")){
        	this.youtubeImage.setVisibility(View.GONE);
        } else {
        	this.youtubeImage.setVisibility(View.VISIBLE);                         	
        }
        
        this.youtubeImage.setOnClickListener(this);
        
        // google drive
        this.googleDriveImage = (ImageView) convertView.findViewById(R.id.googledrive_image);
        String sgoogledrive = item.googleDriveUrl.trim();
        this.googleDriveImage.setTag(item.googleDriveUrl);
        if (((String) this.googleDriveImage.getTag()).equals("")){
        	this.googleDriveImage.setVisibility(View.VISIBLE);
        	this.googleDriveImage.setEnabled(true);
        } else {
        	this.googleDriveImage.setVisibility(View.GONE);
        }
        
        if (sgoogledrive.equals("null") || sgoogledrive.equals("")){
        	this.googleDriveImage.setVisibility(View.GONE);
        } else {
        	this.googleDriveImage.setVisibility(View.VISIBLE);                         	
        }
        
        this.googleDriveImage.setOnClickListener(this);
        
        // send button in gallery
        this.sendGalleryButton = (Button) convertView.findViewById(R.id.sendGalleryButton);
		// onClick casts this tag back to VideoDTO.
		this.sendGalleryButton.setTag(item.video);
		this.sendGalleryButton.setOnClickListener(this);
        
        // picasa
        String spicasa = item.picasaUrl.trim();
        // Picasa uses INVISIBLE rather than GONE, so its slot keeps its space in the row layout.
        this.picasaImage = (ImageView) convertView.findViewById(R.id.picasa_image);
        this.picasaImage.setTag(item.picasaUrl);
        if (((String) this.picasaImage.getTag()).equals("")){
        	this.picasaImage.setVisibility(View.VISIBLE);
        	this.picasaImage.setEnabled(true);
        } else {
        	this.picasaImage.setVisibility(View.INVISIBLE);
        }
        
        if (spicasa.equals("null") || spicasa.equals("")){
        	this.picasaImage.setVisibility(View.INVISIBLE);
        } else {
        	this.picasaImage.setVisibility(View.VISIBLE);                         	
        }
        
        this.picasaImage.setOnClickListener(this);

      
        new StringBuilder("mGoogleDrive url :  ").append(item.googleDriveUrl).append(", mGoogleDrive.getVisible ==> ").append(this.googleDriveImage.getVisibility() == View.VISIBLE);
        LogManager.logDebug();
        
        new StringBuilder("mYouTube url :  ").append(item.youtubeUrl).append(", mYouTube.getVisible ==> ").append(this.youtubeImage.getVisibility() == View.VISIBLE);
        LogManager.logDebug();
        
        new StringBuilder("mPicasa url :  ").append(item.picasaUrl).append(", mPicasa.getVisible ==> ").append(this.picasaImage.getVisibility() == View.VISIBLE);
        LogManager.logDebug();

        
        return convertView;
    }

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Each of these views was given this adapter as its listener in
		// getView.
		int id = v.getId();
		if (id == R.id.youtube_image) {
			// youtube videos
			String valUrl = (String) v.getTag();
			// "".trim() is just "", so this only rejects a null or an exactly empty tag. Blank or
			// "null" URLs are not rejected here; their icons are simply hidden by getView.
			if (valUrl == null || "".trim().equals(valUrl))
				return;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(valUrl));
			// The CLEAR_TOP and SINGLE_TOP flags, the BROWSABLE category and the application-id
			// extra are set identically for all three link types. The extra lets a browser reuse
			// one window for links coming from this package.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			try {
				
				context.startActivity(intent);
				// The field is cleared only when an activity was found. Without one, the exception
				// is printed and nothing else happens.
				youtubeImage=null;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

		} else if (id == R.id.picasa_image) {
			// picassa videos
			String valUrl = (String) v.getTag();
			if (valUrl == null || "".trim().equals(valUrl))
				return;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(valUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			try {
				
				context.startActivity(intent);
				picasaImage=null;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

		} else if (id == R.id.googledrive_image) {
			// googledrive videos
			String valUrl = (String) v.getTag();
			if (valUrl == null || "".trim().equals(valUrl))
				return;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(valUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			try {
				context.startActivity(intent);
				googleDriveImage=null;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.sendGalleryButton) {
			VideoDTO videoObj = (VideoDTO) v.getTag();
			// The adapter's context must be an EventList, or this cast throws a
			// ClassCastException.
			new DownloadVideoTask((EventList)context, videoObj).start();
		}
	}
}
