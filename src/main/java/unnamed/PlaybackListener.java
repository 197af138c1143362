/*
 * Callback pair reporting playback start time and whether playback ended in error.
 */
package unnamed;

public interface PlaybackListener {
    public void onStartPlayback(double playTime);
    public void onPlaybackFinished(boolean withError);
}
