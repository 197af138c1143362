/*
 * Holds a view's display state, meaning its zoom level, selection flag and show/hide listener,
 * along with the ConfigStore instance fetched when constructed; this class neither reads nor
 * changes these fields.
 */
package unnamed;

import android.view.View;

public class ScaledView
{
    private static final String TAG = "hd";
    public ViewListener listener;
    public ConfigStore settings;
    public View view;
    public float zoomLevel;
    public boolean selected;
    
    public ScaledView() {
        this.listener = null;
        this.settings = null;
        this.view = null;
        this.zoomLevel = 0.0f;
        this.selected = false;
        if (this.settings == null) {
            this.settings = ConfigStore.getInstance();
        }
    }
    
    public interface ViewListener
    {
        void onShow();
        
        void onHide();
    }
}
