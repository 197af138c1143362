/*
 * Holds one frame's pixels as width times height ints and reallocates the buffer only when the
 * size changes, so frames of the same size reuse one array.
 */
package com.fenvanix.jallatec;

public class VideoFrame {
	public int mWidth = 0;
	public int mHeight = 0;
	public int mPixbuf[] = null;
	public int mSwsCtx;
	
	public void setSize( int width, int height ) {
		if( mPixbuf == null
		||  width != mWidth || height != mHeight )
		{
			mPixbuf = new int[ width*height ];
			mWidth = width;
			mHeight = height;
		}
	}
}
