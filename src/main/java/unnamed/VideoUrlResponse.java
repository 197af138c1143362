/*
 * Simple XML fills url from an optional URL child of RESPONSE; strict=false lets any other
 * elements pass unread.
 */
package unnamed;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer to VID: the playback url of an event video.
 */
@Root(name = "RESPONSE", strict = false)
public class VideoUrlResponse extends CamServiceResponse {

    @Element(name = "URL", required = false)
    public String url;
}
