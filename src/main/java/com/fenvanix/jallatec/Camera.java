/*
 * Holds one camera's connection and display settings and lets Android pass them between components
 * as a Parcel. writeToParcel flattens the fields in a fixed order, turning each boolean into 0 or
 * 1 through the isX helpers. readFromParcel, reached only through the Parcel constructor and
 * CREATOR, reads them back in the same order, and any nonzero int becomes true. Because the two
 * methods must stay in step, a field added to one must be added at the same position in the other.
 * The no-argument constructor gives every field a default, which CameraDAO then overwrites for the
 * columns it selects.
 */
package com.fenvanix.jallatec;

import android.os.Parcel;
import android.os.Parcelable;

public class Camera implements Parcelable{
	
	public int mCamid;					// ID of the camera
	public int mRank;					// rank, used to sort the cameras
	public String mName;				// name of the camera
	public String mHostname;			// IP address or domain name
	public int mPort;					// port
	public String mUsername;			// username
	public String mPassword;			// password
	public int mChannel;				// channel
	public boolean mRotate;				// is the image rotated
	public int mHttpsPort;				// https port
	public String mEmailAddress;		// email address
	public boolean mEmail;				// is email or not
	public boolean mTour;				// is tour or not
	public int mTourTime;				// tour time
	public boolean mAudio;				// is audio or not
	public int mCropChannel;			// crop image channel
	public int mResolutionWidth;		// image's width
	public int mResolutionHeight;		// image's height
	public boolean mEnablePTZ;			// tick if need to use PTZ
	public boolean mEnableCrop;			// tick if need to use Crop
	public String mNumInstallation;		// number of installation site
	public String mMacAddress;			// mac address

	/**
	 * Reads only its argument, not the field, so callers pass the field in: false gives 0 and true
	 * gives 1. The other isX helpers below use the same mapping.
	 */
	public int isRotate(boolean rotate){
		if(rotate== false)
			return 0;
		else
			return 1;
	}

	public int isEmail(boolean email){
		if(email==false)
			return 0;
		else
			return 1;
	}

	public int isTour(boolean tour){
		if(tour==false)
			return 0;
		else
			return 1;
	}

	public int isAudio(boolean audio){
		if(audio==false)
			return 0;
		else
			return 1;
	}

	public int isPTZ(boolean PTZ){
		if(PTZ == false)
			return 0;
		else
			return 1;
	}

	public int isCrop(boolean Crop){
		if(Crop == false)
			return 0;
		else
			return 1;
	}

	/**
	 * Any nonzero value gives true, so 2 or -1 set mRotate just as 1 does. The other setX methods
	 * follow the same rule.
	 */
	public void setRotate(int rotate){
		if(rotate==0)
			mRotate = false;
		else
			mRotate = true;
	}

	public void setEmail(int email){
		if(email==0)
			mEmail = false;
		else
			mEmail = true;
	}

	public void setTour(int tour){
		if(tour==0)
			mTour = false;
		else
			mTour = true;
	}
	
	public void setAudio(int audio){
		if(audio==0)
			mAudio = false;
		else
			mAudio = true;
	}

	public void setPTZ(int PTZ){
		if(PTZ==0)
			mEnablePTZ = false;
		else
			mEnablePTZ = true;
	}

	public void setCrop(int Crop){
		if(Crop==0)
			mEnableCrop = false;
		else
			mEnableCrop = true;
	}

	/**
	 * Returning 0 declares that the flattened data holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 22 values, and their order is the wire format that readFromParcel depends on. The
	 * flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeInt(mCamid);
		dest.writeInt(mRank);
		dest.writeString(mName);
		dest.writeString(mHostname);
		dest.writeInt(mPort);
		dest.writeString(mUsername);
		dest.writeString(mPassword);
		dest.writeInt(mChannel);
		dest.writeInt(isRotate(mRotate));
		dest.writeInt(mHttpsPort);
		dest.writeString(mEmailAddress);
		dest.writeInt(isEmail(mEmail));
		dest.writeInt(isTour(mTour));
		dest.writeInt(mTourTime);
		dest.writeInt(isAudio(mAudio));
		dest.writeInt(mCropChannel);
		dest.writeInt(mResolutionWidth);
		dest.writeInt(mResolutionHeight);
		dest.writeInt(isPTZ(mEnablePTZ));
		dest.writeInt(isCrop(mEnableCrop));
		dest.writeString(mNumInstallation);
		dest.writeString(mMacAddress);
	}

	/**
	 * Reads must keep the exact order and type of the writes in writeToParcel. Two swapped int
	 * reads would throw nothing and would silently put values in the wrong fields.
	 */
	private void readFromParcel(Parcel source){
		mCamid = source.readInt();
		mRank = source.readInt();
		mName = source.readString();
		mHostname = source.readString();
		mPort = source.readInt();
		mUsername = source.readString();
		mPassword = source.readString();
		mChannel = source.readInt();
		// Booleans come back from the 0 or 1 ints written by isRotate and its sibling helpers.
		if(source.readInt() == 0)
			mRotate = false;
		else
			mRotate = true;
		mHttpsPort = source.readInt();
		mEmailAddress = source.readString();
		if(source.readInt() == 0)
			mEmail = false;
		else
			mEmail = true;
		if(source.readInt() == 0)
			mTour = false;
		else
			mTour = true;
		mTourTime = source.readInt();
		if(source.readInt() == 0)
			mAudio = false;
		else
			mAudio = true;
		mCropChannel = source.readInt();
		mResolutionWidth = source.readInt();
		mResolutionHeight = source.readInt();
		if(source.readInt() == 0)
			mEnablePTZ = false;
		else
			mEnablePTZ = true;
		if(source.readInt() == 0)
			mEnableCrop = false;
		else
			mEnableCrop = true;
		mNumInstallation = source.readString();
		mMacAddress = source.readString();
	}

	/**
	 * mCamid starts at -1, and CameraDAO's select methods replace it with the table's camid.
	 * Strings start empty rather than null.
	 */
	public Camera(){
		mCamid = -1;
		mRank = 0;
		mName = "";
		mHostname = "";
		mPort = 80;
		mUsername = "";
		mPassword = "";
		mChannel = 2;
		mRotate = false;
		mHttpsPort = 0;
		mEmailAddress = "";
		mEmail = false;
		mTour = false;
		mTourTime = 0;
		mAudio = false;
		mCropChannel = 3;
		mResolutionWidth = 1600;
		mResolutionHeight = 1200;
		mEnablePTZ = false;
		mEnableCrop = false;
		mNumInstallation = "";
		mMacAddress = "";
	}
	
	/**
	 * Every field is set by readFromParcel, so the Parcel must have been written by writeToParcel.
	 */
	public Camera(Parcel parcel){
		readFromParcel(parcel);
	}

	/**
	 * Android finds this public static field by the name CREATOR when it rebuilds Camera objects
	 * or arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>() {
		@Override
		public Camera createFromParcel(Parcel source) {
			return new Camera(source);
		}

		@Override
		public Camera[] newArray(int size) {
			return new Camera[size];
		}
	};
}
