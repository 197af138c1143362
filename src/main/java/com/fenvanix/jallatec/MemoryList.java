/*
 * Holds Memory records in an in-memory list and makes the list Parcelable. writeToParcel writes
 * the record count and then six fields per record, and the private Parcel constructor reads them
 * back in the same order. CREATOR uses that constructor. The public constructor also creates a
 * CameraDAO and stores the new instance in the static thisMemoryList field.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;
import java.util.ArrayList;

public class MemoryList implements Parcelable
{
	private CameraDAO mCameraDAO;
	/**
	 * Records are kept in insertion order, and the indexes taken by memoryAtIndex and memoryAtId
	 * are positions in this list.
	 */
	private ArrayList<Memory> mMemoryList;
	
	public MemoryList(Context aContext){
		mCameraDAO = new CameraDAO(aContext);
		mMemoryList = new ArrayList<Memory>();
		
		// Only this constructor sets thisMemoryList; the Parcel constructor leaves it unchanged.
		this.thisMemoryList = this;
	}
	
	public ArrayList<Memory> all()  
	{
		// The result is a new ArrayList that holds the same Memory objects, so adding to or
		// removing from it leaves this list unchanged.
		ArrayList<Memory> list = new ArrayList<Memory>();
		int max = this.count();
		for (int ii=0; ii<max; ii++)
				list.add(this.memoryAtIndex(ii));
		return list;
	}
	
	public int count() 
	{
		return mMemoryList.size();
	}
	
	public Memory memoryAtIndex(int anIndex)
	{
		return mMemoryList.get(anIndex);
	}
	
	public Memory memoryAtId(int anId)  
	{
		// The id is used as a list position, so this matches memoryAtIndex and throws for any id
		// outside 0..count()-1.
		return mMemoryList.get(anId);
	}
	
	public boolean insertMemory(Memory aMemory)  
	{
		mMemoryList.add(aMemory);
		return true;
	}
	
	public boolean updateMermory(Memory aMemory)  {
		return true;
	}
	
	public boolean deleteMemory(Memory aLocalClip)  {
		return true;
	}
	
	public boolean deleteAllCamera()  {
		mMemoryList.clear();
		return true;
	}
	
	public boolean deleteAll()  {
		mMemoryList.clear();
		return true;
	}
	
	public boolean changeRank(int anOldRank, int anNewRank) {
		return true;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count goes first so the reader knows how many records follow; for two memories this
		// writes one int and then twelve values.
		dest.writeInt(mMemoryList.size());
		for (Memory memory : mMemoryList) {
			dest.writeInt(memory.mNum);
			dest.writeString(memory.mFileName);
			// Each memory needs a non-null mStartTime, and only its millisecond value is written
			// and later rebuilt into a Timestamp.
			dest.writeLong(memory.mStartTime.getTime());
			dest.writeInt(memory.mFrames);
			dest.writeInt(memory.mDuration);
			dest.writeInt(memory.mEvnetType);
		}
	}

	/**
	 * Rebuilds a list from a parcel produced by writeToParcel.
	 */
	private MemoryList(Parcel in) {
		// Only the records are restored here; mCameraDAO is not set on this path.
		mMemoryList = new ArrayList<Memory>();
		int max = in.readInt();
		for (int ii=0; ii<max; ii++) {
			Memory memory = new Memory();
			memory.mNum = in.readInt();
			memory.mFileName = in.readString();
			memory.mStartTime = new Timestamp(in.readLong());
			memory.mFrames = in.readInt();
			memory.mDuration = in.readInt();
			memory.mEvnetType = in.readInt();
			mMemoryList.add(memory);
		}
	}

	// Last created instance; CREATOR rebuilds the parcelled list instead of handing it out
	static MemoryList thisMemoryList;  
	
	public static final Parcelable.Creator<MemoryList> CREATOR = new Parcelable.Creator<MemoryList>()  
	{  
		public final MemoryList createFromParcel(Parcel in) {   
			return new MemoryList(in);  
		}
		
		public final MemoryList[] newArray(int size) {   
			  return new MemoryList[size];   
			}
		
	};

}
