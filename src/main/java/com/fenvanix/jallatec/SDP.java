/*
 * Fetches a camera's stream description over HTTPS, parses it and writes the video resolution,
 * crop support, PTZ and audio-framing settings into both this object and the given Camera. getSDP
 * stores the camera and then calls getSDPData. getSDPData downloads the text, retrying once with a
 * plain GET when the first reply holds an error marker. parseSDP splits the text into lines and
 * sends lines starting with i to parseI and lines starting with a to parseA. Both parsers update
 * fields of the stored camera, so getSDP must run before either one; the getters then return the
 * parsed or default values.
 */
package com.fenvanix.jallatec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SDP {

	/**
	 * Capability flags start false and stay false unless the description carries the matching keys
	 * with an enabling value.
	 */
	private boolean mEnablePTZ 		 = false;
	private boolean mEnableCrop 	 = false;
	private boolean mEnableBiAudio	 = false;

	private int mCropChannel 	 = 3;
	private int mWidth 	 		 = 1600;
	private int mHeight          = 1200;
	private int mCropWidth       = 352;
	private int mCropHeight      = 288;

	/**
	 * Audio framing defaults agree with each other: 3 blocks of 164 bytes make the 492-byte
	 * packet, and 3 blocks every 40 make the 120 interval. parseA overwrites any value whose key
	 * appears in the reply.
	 */
	private int mAudioSize          = 492 ;
	private int mAudioInterval      = 120 ;
	private int mAudioBlockNum      = 3;
	private int mAudioBlockSize     = 164;		
	private int mAudioBlockInterval = 40;

	/**
	 * Packet size for which parseA fills in 2 blocks of 244 at intervals of 60 when those keys are
	 * absent, keeping 2 x 244 = 488 and 2 x 60 = 120.
	 */
	private final int AUDIO_SIZE_488 = 488;
	
	private int mVideoCodec  = 11;
	private int mAudioCodec  = 7;

	/**
	 * Camera that the parsers write into; getSDP sets it before any download, since getSDPData
	 * reads its credentials and parseI dereferences it.
	 */
	private Camera mCamera = null;

	public SDP()
	{
		mCamera 		 	= null;
		
		mEnablePTZ 		 	= false;
		mEnableCrop 	 	= false;
		mEnableBiAudio   	= false;
		
		mCropChannel = 3;
		mWidth 	= 1600;
		mHeight = 1200;		
		mCropWidth  = 352;
		mCropHeight = 288;

	}

	public boolean getEnablePTZ()
	{
		return mEnablePTZ;
	}

	public boolean getEnableCrop()
	{
		return mEnableCrop;
	}

	public int getCropChannelNum()
	{
		return mCropChannel;
	}
	
	public boolean getEnableBiAudio()
	{
		return mEnableBiAudio;
	}
	
	
	public int getAudioSize()
	{
		return mAudioSize;
	}
	
	public int getAudioInterval()
	{
		return mAudioInterval;
	}
	
	public int getAudioBlockNum()
	{
		return mAudioBlockNum;
	}
	
	public int getAudioBlockSize()
	{
		return mAudioBlockSize;
	}
	
	public int getAudioBlockInterval()
	{
		return mAudioBlockInterval;
	}
	
	/**
	 * Returns false without any network call for a null camera; otherwise the result reports
	 * whether the description was fetched and parsed.
	 */
	public boolean getSDP(Camera camera)
	{
		boolean ret = false;

		if( camera != null )
		{
			String hostname = camera.mHostname;
			int port        = camera.mHttpsPort;
			mCamera = camera;
			ret = getSDPData( hostname, port );
		}

		return ret;
	}

	private boolean getSDPData(String hostname, int port)
	{
		// Requests the description from config.cgi on the camera's HTTPS port, using the camera's
		// username and password.
		String url = "https"+"://"+hostname+":"+port+"/config.cgi";
		String command = "mode=desc";

		String ret = CHttpUtil.DownloadHtml(url, command, false, false, false, mCamera.mUsername, mCamera.mPassword);
		if( ret.length() > 0 )
		{
			// A reply containing <ERROR first copies this object's current defaults into the
			// camera, then retries with a plain GET of the URL with the query appended. The retry
			// fails on another <ERROR body or on the "Error" sentinel from getHttpRequest.
			if( ret.contains("<ERROR") )
			{
				mCamera.mEnablePTZ      = mEnablePTZ;
				mCamera.mEnableCrop		= mEnableCrop;
				mCamera.mCropChannel	= mCropChannel;
				mCamera.mResolutionWidth  = mWidth;
				mCamera.mResolutionHeight = mHeight;
				
				ret =getHttpRequest(url+"?"+command);
				if(ret.contains("<ERROR") || ret.equals("Error"))
					return false;
			}
			
			return parseSDP( ret );
		}

		return false;
	}

	/**
	 * Reads the whole response body and rejoins its lines with '\n' so parseSDP can split it
	 * again. Any exception leaves the sentinel "Error" as the result, which callers test by
	 * equality.
	 */
	String getHttpRequest(String uri)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet( uri );
		BufferedReader in = null;
		String page = "Error";
		try
		{
			HttpResponse response = httpclient.execute(request);
			StringBuilder str = new StringBuilder();
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;
			while ((line = in.readLine()) != null)
			{
				str = str.append(line).append('\n');
			}
			page = str.toString();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
			// any other failure also yields "Error"
		}
		return page;
	}


	/**
	 * Returns false only when splitting leaves no lines, for example a reply made only of
	 * newlines; otherwise it returns true whether or not any key matched.
	 */
	private boolean parseSDP(String sdp_txt)
	{
		String[] lines = sdp_txt.split("\n");

		if( lines.length > 0 )
		{
			for(int i=0; i<lines.length; i++)
			{
				if( lines[i].length() == 0 )
					continue;
				// Only the first character picks the handler; lines starting with any other letter
				// are ignored.
				String tag = lines[i].substring(0, 1);
				if( tag.equals("i") )
				{
					parseI( lines[i] );
				}
				else if( tag.equals("a") )
				{
					parseA( lines[i] );
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Each key is two letters followed by exactly one digit, and a key whose digit would run past
	 * the end of the line is skipped. For ba and pt, 0 and 1 mean off, 2 means on, and any other
	 * digit leaves the current value.
	 */
	private void parseI(String info)
	{

		// search bi-audio
		int begin = info.indexOf("ba");
		int end   = begin+3;
		if( begin != -1 && end <= info.length() )
		{
			String ba = info.substring(begin+2, end);
			int value = Integer.parseInt(ba);
			switch( value )
			{
			case 0:         mEnableBiAudio = false;   break;
			case 1:         mEnableBiAudio = false;   break;
			case 2:         mEnableBiAudio = true;    break;
			default:   break;
			}
		}

		// search pt
		begin    = info.indexOf("pt");
		end      = begin + 3;
		int pt   = 0;
		if( begin != -1 && end <= info.length() )
		{
			String pt_txt = info.substring(begin+2, end);
			pt = Integer.parseInt(pt_txt);
		}

		// search pc
		begin = info.indexOf("pc");
		end   = begin +3;
		if( begin != -1 && end <= info.length() )
		{
			// A pc of 0 forces PTZ off whatever pt says; any other pc, or no pc at all, lets pt
			// decide. For example, "pt2pc1" enables PTZ and "pt2pc0" disables it.
			String pc_txt = info.substring(begin+2, end);
			if( pc_txt.equals("0") )
			{
				mEnablePTZ = false;
			}
			else
			{
				switch(pt)
				{
				case 0:   mEnablePTZ = false;  break;
				case 1:   mEnablePTZ = false;  break;
				case 2:   mEnablePTZ = true;   break;
				default: break;
				}
			}

		}
		else
		{
			switch(pt)
			{
			case 0:   mEnablePTZ = false;  break;
			case 1:   mEnablePTZ = false;  break;
			case 2:   mEnablePTZ = true;   break;
			default: break;
			}
		}
		
		// Copied to the camera even when no key matched, so the camera ends up with this object's
		// current flag.
		mCamera.mEnablePTZ = mEnablePTZ; 
	}

	/**
	 * A line with no colon carries packed key/digit codes; a line with a colon is read as "a="
	 * followed by a tag, a colon and data, with the tag starting at index 2.
	 */
	private void parseA(String attr)
	{
		int begin = attr.indexOf(":");
		if( begin == -1 )
		{
			begin         = attr.indexOf("vc");
			int end       = begin             +3;
			String vc_txt;
			if( begin != -1 && end <= attr.length() )
			{
				vc_txt      = attr.substring(begin+2, end);
				mVideoCodec = Integer.parseInt(vc_txt);
			}

			begin         = attr.indexOf("ac");
			end           = begin             +3;
			if( begin != -1 && end <= attr.length() )
			{
				vc_txt      = attr.substring(begin+2, end);
				mAudioCodec = Integer.parseInt(vc_txt);
			}

			begin         = attr.indexOf("vn");
			end           = begin            +3;

			if( begin != -1 && end <= attr.length() )
			{
				String txt  = attr.substring(begin+2, end);
				mCamera.mCropChannel= Integer.parseInt(txt);
				mCropChannel = mCamera.mCropChannel;
			}

			begin         = attr.indexOf("as");
			end           = begin         +5;
			String txt;
			if( begin != -1 && end <= attr.length() )
			{
				// as takes three digits, from begin+2 to begin+5; for example, "as488" gives 488,
				// which the fallbacks below compare against.
				txt           = attr.substring(begin+2, end);
				mAudioSize    = Integer.parseInt(txt);
			}

			begin         = attr.indexOf("anf");
			end           = begin           +4;
			
			if( begin != -1 && end <= attr.length() )
			{
				txt             = attr.substring(begin+3, end);
				// anf takes one digit after its three-letter key.
				mAudioBlockNum  = Integer.parseInt(txt);
			}
			else
			{
				if( mAudioSize == AUDIO_SIZE_488 )
				{
					mAudioBlockNum  = 2;
				}
			}

			// Skips matches that are really absi, so abs reads its own three digits. For example,
			// in "absi60abs244" the match at 0 is skipped and 244 is read.
			begin           = attr.indexOf("abs");
			while( begin != -1 && attr.startsWith("absi", begin) )
				begin = attr.indexOf("abs", begin+1);
			end             = begin           +6;
			if( begin != -1 && end <= attr.length() )
			{
				txt             = attr.substring(begin+3, end);	
				mAudioBlockSize  = Integer.parseInt(txt);
			}
			else
			{
				if( mAudioSize == AUDIO_SIZE_488 )
				{
					mAudioBlockSize  = 244;
				}
			}

			begin          = attr.indexOf("absi");
			end            = begin             +6;
			if( begin != -1 && end <= attr.length() )
			{
				// absi takes two digits after its four-letter key.
				txt                 = attr.substring(begin+4, end);
				mAudioBlockInterval = Integer.parseInt(txt);
			}
			else
			{
				if( mAudioSize == AUDIO_SIZE_488 )
				{
					mAudioBlockInterval = 60;
				}
			}

			return;
		}

		// A colon at index 0 or 1 leaves no room for the "a=" prefix before the tag, so the line
		// is ignored.
		if( begin < 2 )
			return;

		String tag = attr.substring(2, begin);

		if( tag.equals("X-vinf") )
		{
			String data_txt = attr.substring(begin+1);
			String[] attrs = data_txt.split(",");
			for(int i=0; i<attrs.length; i++)
			{
				if( attrs[i].length() < 4 )
					continue;
				String preView = attrs[i].substring(0, 4);
				
				if( preView.equals("Crop") )
				{
					// crop is supported when the last '+' separated part is "2"
					int p_begin = preView.indexOf("p");
					// "p" sits at index 3 of "Crop", so the parameter starts at index 4. For
					// example, "Crop1+2" splits into 1 and 2; the last part is 2, so crop is
					// enabled.
					String parameter = attrs[i].substring(p_begin+1);
					String[] parts = parameter.split("\\+");
					if( parts.length > 0 )
					{
						String isCropSupport = parts[parts.length-1];						
						if( isCropSupport.equals("2") )
						{
							mCamera.mEnableCrop = true;
							
						}
						else
						{
							mCamera.mEnableCrop = false;
						}			
					}
					mEnableCrop = mCamera.mEnableCrop ;	
				}
				else if( preView.equals("Size") )
				{
					// "Size" is followed by <width>x<height>
					int p_begin = preView.indexOf("e");
					// "e" sits at index 3 of "Size", so "Size1600x1200" gives a width of 1600 and
					// a height of 1200, stored in both the camera and this object.
					String size = attrs[i].substring(p_begin+1);
					int prt = size.indexOf("x");
					if( prt == -1 )
						continue;
					String width = size.substring(0, prt);
					mCamera.mResolutionWidth = Integer.parseInt( width );
					String height = size.substring(prt+1);
					mCamera.mResolutionHeight = Integer.parseInt( height );
					
					mWidth  = mCamera.mResolutionWidth;
					mHeight = mCamera.mResolutionHeight;
				}
			}
		}
		else if( tag.equals("X-vmax") )
		{
			// the crop channel's entry holds <width>x<height> between '.' and '@'
			String vmax= attr.substring(begin+1);
			String[] parts = vmax.split("\\+");
			// mCropChannel is 1-based; a channel outside the count of '+' parts ends parsing of
			// the line. For example, channel 2 of "1.1600x1200@30+2.352x288@30" reads "352x288",
			// giving 352 and 288.
			if( mCropChannel < 1 || mCropChannel > parts.length )
				return;

			int p_begin = parts[mCropChannel-1].indexOf(".");

			String size = parts[mCropChannel-1].substring(p_begin+1);
			int p_end = size.indexOf("@");
			if( p_end == -1 )
				return;
			size = size.substring(0, p_end);

			p_begin = size.indexOf("x");
			if( p_begin == -1 )
				return;
			String width = size.substring(0, p_begin);
			String height = size.substring(p_begin+1);

			mCropWidth  = Integer.parseInt(width);
			mCropHeight = Integer.parseInt(height);

		}
		else if( tag.equals("X-vcur") )
		{
			// current resolution: <width>x<height> between '.' and '@'
			int new_begin = attr.indexOf(".");
			int new_end = attr.indexOf("@");
			if( new_end <= new_begin )
				return;
			String size = attr.substring(new_begin+1, new_end);
			if( !size.equals("") && size.indexOf("x") != -1 )
			{
				int p_begin   = size.indexOf("x");
				mCamera.mResolutionWidth  = Integer.parseInt(size.substring(0, p_begin));
				mCamera.mResolutionHeight = Integer.parseInt(size.substring(p_begin+1));
			}

		}
	}

	public android.hardware.Camera.Size getOriginalResolution()
	{
		return null;
	}

	public android.hardware.Camera.Size getCRopResolution()
	{
		return null;
	}

}
