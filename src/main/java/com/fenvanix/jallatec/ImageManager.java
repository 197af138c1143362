/*
 * Saves a bitmap as a JPEG at quality 100 into a pictures folder. The folder comes from a fallback
 * chain of sdcard paths, ending at the app's private directory.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ImageManager {

	public static boolean saveImage(Context context, Bitmap bitmap, String filename)
	{
		boolean result = false;
		
		File extDir = getPublicPictureDirectory(context);
		
		if (extDir != null) {
			try {
				
				File file = new File(extDir, filename);
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				// Set once compress returns without throwing; any exception gives false.
				result = true;
			} catch (Exception e) {
				result = false;
			}
		}
		
		return result;
	}
	
	public static File getPublicPictureDirectory(Context context) {
		File dir = null;
		try {
			// This lookup returns null, so the fallback paths below are always tried.
			dir = getExternalStoragePictureDirectory(context);
			
			// Fall back to well-known sdcard paths, then to the app's private folder
			if (dir == null) {
				dir = new File("/mnt/sdcard/MyCam");
			
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						dir = new File("/sdcard/MyCam");
						if (!dir.exists()) {
							if (!dir.mkdirs()) {
								// The last resort is the app's private "MyCam" directory, which
								// the platform creates on demand.
								dir = context.getDir("MyCam", Context.MODE_PRIVATE);
							}
						}
					}
				}
			}
		} 
		catch (Throwable e)
		{
			// Any failure gives null, which makes saveImage return false.
			dir = null;
		}
		
		return dir;
	}
	
	private static File getExternalStoragePictureDirectory(Context context)
	{
		File dir = null;
		
		return dir;
	}
	
	
}
