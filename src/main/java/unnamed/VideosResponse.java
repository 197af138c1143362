/*
 * Simple XML maps an optional VIDEOS child of RESPONSE to a VideosListDTO, which stays null when
 * absent; unknown elements are skipped.
 */
package unnamed;

import com.talnenix.jallatec.rsi.dto.cam.VideosListDTO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to VIDS: one page of event videos.
 */
@Root(name = "RESPONSE", strict = false)
public class VideosResponse extends CamServiceResponse {

    @Element(name = "VIDEOS", required = false)
    public VideosListDTO videos;
}
