/*
 * Holds one video row's id, date, time and share URLs for VideoListAdapter. The date is stored
 * after CameraUtils.reverseDateParts has been applied. The adapter trims the URL fields, so they
 * must be non-null. video is assigned separately after construction.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.cam.VideoDTO;

public final class VideoItem {
    int mnsId;
    String date;
    String time;
    String youtubeUrl;
    String picasaUrl;
    String googleDriveUrl;
    public String extra;
    public VideoDTO video;

    public VideoItem(int mnsId, String date, String time, String youtubeUrl, String picasaUrl, String googleDriveUrl, String extra) {
    	
        this.mnsId = mnsId;
        this.date = CameraUtils.reverseDateParts(date);
        this.time = time;
        this.youtubeUrl = youtubeUrl;
        this.picasaUrl = picasaUrl;
        this.googleDriveUrl = googleDriveUrl;
        this.extra = extra;
    }
}
