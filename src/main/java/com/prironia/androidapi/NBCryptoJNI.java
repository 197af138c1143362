/*
 * Declares four static native methods that return strings, bound to native code through JNI.
 */
package com.prironia.androidapi;

public class NBCryptoJNI 
{
	public static final native String getAlgorithm();
	public static final native String getSeed();
	public static final native String getRngAlgorithm();
	public static final native String getRngProvider();
}
