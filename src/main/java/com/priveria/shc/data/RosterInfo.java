/*
 * Splits an address of the form serial@domain with an optional /model into a trimmed, lowercased
 * serial, a model name and a rebuilt jid. It also holds a nickname, which falls back to the serial
 * when blank, and an availability flag.
 */
package com.priveria.shc.data;

import unnamed.CameraUtils;

public class RosterInfo {

    private String mSerial;
    private String mJid;
    private String mNickname;
    private String mModelName;    // 모델명
    private boolean isAvailable;
		
    public static final int TYPE_AVAILABLE = 0;
    public static final int TYPE_UNAVAILABLE = 3;
   
    public static final int TYPE_SUBSCRIBE = 1; //구독
    public static final int TYPE_SUBSCRIBED = 2;//구독확인
    public static final int TYPE_UNSUBSCRIBE = 4;//구독해지
    public static final int TYPE_UNSUBSCRIBED = 5;//구독해지확인
    public static final int TYPE_ERROR = 6;//오류

    /**
     * createData throws on an id without '@', and this constructor does not catch it.
     */
    public RosterInfo(String id, String nickName, boolean available) {
        mNickname = nickName;
        isAvailable = available;
        createData(id);
    }

    public RosterInfo(String serial, String nice , String name, boolean available) {
        try {
            mNickname = nice;
            isAvailable = available;
            String[] idStr = serial.split("@");      
            mSerial = idStr[0].trim().toLowerCase();
            mModelName = name;
            String jid = idStr[1].toLowerCase();
            
            if(!CameraUtils.isBlank(mModelName))
                mJid  = mSerial + "@" + jid+ "/" + mModelName;    
            else
                    mJid  = mSerial + "@" + jid;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not rebuild mJid, which keeps the old model suffix.
     */
    public void setModelName(String value){
        mModelName = value;
    }
    
    public String getJid() {
        return mJid;
    }

    public void setJID(String id) {
        createData(id);
    }


    public String getModelName() {
       return mModelName;
    }

    public String getSerial() {
        return mSerial;
    }

    /**
     * Stores the value as given, without trimming or lowercasing, and leaves mJid unchanged.
     */
    public void setSerial(String serial) {
        mSerial = serial;
    }
    
    public void setNickName(String name) {
        mNickname = name;
    }

    public String getNickName() {
        if (CameraUtils.isBlank(mNickname)) {
            return mSerial;
        }
        return mNickname;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean mode) {
        isAvailable = mode;
    }

    /**
     * Example: "Cam1@Server/SNH-1011N" gives serial "cam1" and jid "cam1@server/SNH-1011N".
     * Without a slash, modelStr[1] throws, and the catch sets the model to "" and the jid to
     * "cam1@server".
     */
    private void createData(String strId ) {
        String[] idStr = strId.split("@");      
        mSerial = idStr[0].trim().toLowerCase();
        // Computed before the try so that the fallback can use the whole lowercased domain part.
        String jid = idStr[1].toLowerCase();
        
        try {
            String[] modelStr = idStr[1].split("\\/");
            mModelName = modelStr[1];
            mJid  = mSerial + "@" + modelStr[0].toLowerCase() + "/" + mModelName;
         
        } catch (Exception e) {
            mModelName = "";
            mJid  = mSerial + "@" + jid;
          
        }
    }
}
