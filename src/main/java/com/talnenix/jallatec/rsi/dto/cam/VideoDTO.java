/*
 * Maps a VIDEO element and orders videos by the timestamp in VIDEO_TIME. getDate parses that
 * string on each call and compareTo relies on it, which is how VideosListDTO sorts them. The three
 * fields after the existing marker have no Simple XML annotation.
 */
package com.talnenix.jallatec.rsi.dto.cam;

import com.talnenix.jallatec.rsi.dto.DTO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "VIDEO")
public class VideoDTO extends DTO implements Comparable {

	@Element(name = "ID", required = false)
	private String id;
	@Element(name = "KEY", required = false)
	public String key;
	@Element(name = "TYPE", required = false)
	public String videoDetectionType;
	@Element(name = "VIDEO_TIME", required = false)
	public String videoTime;
	@Element(name = "VIDEO_SIZE", required = false)
	private int videoSize;
	@Element(name = "FRAMES", required = false)
	private int frames;
	@Element(name = "XML", required = false)
	private String xml;

	/** Others **/
	public String videoName;
	public String videoId;
	public String videoPath;

	@Override
	public int compareTo(Object other) {
		Date mine = getDate();
		Date theirs = ((VideoDTO) other).getDate();
		if (mine == null || theirs == null) {
			return mine == theirs ? 0 : (mine == null ? -1 : 1);
		}
		return mine.compareTo(theirs);
	}

	/**
	 * Converts date string to date
	 */
	public final Date getDate() {
		// Expects 17 digits, year down to milliseconds; each call builds its own formatter, so no
		// SimpleDateFormat instance is shared.
		SimpleDateFormat dt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		try {
			// A null or malformed videoTime throws here, and the catch prints the trace and falls
			// through to return null.
			return dt.parse(this.videoTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
