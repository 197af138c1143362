/*
 * Holds a process-wide log switch and threshold, which CallManager.setConfiguration updates. Each
 * method checks them against its own level and passes when the threshold's ordinal is at or below
 * that level's ordinal. For example, with LS_WARNING (ordinal 3), the check in v fails while the
 * checks in w, e and sc pass.
 */
package com.ixbelix.smartcam;

public class NableLog {
    static CallManager.LogLevel mLogLevel = CallManager.LogLevel.LS_VERBOSE;
    static boolean mEnableLog = true;
    
    static void setEnableLog(boolean enable) { mEnableLog = enable; }
    static void setLogLevel(CallManager.LogLevel level) { mLogLevel = level; }
    
    static void v(String TAG, String message) {
        if (mEnableLog && mLogLevel.ordinal() <= CallManager.LogLevel.LS_VERBOSE.ordinal()) {
        }
    }
    
    static void i(String TAG, String message) {
        if (mEnableLog && mLogLevel.ordinal() <= CallManager.LogLevel.LS_INFO.ordinal()) {
        }
    }
    
    static void w(String TAG, String message) {
        if (mEnableLog && mLogLevel.ordinal() <= CallManager.LogLevel.LS_WARNING.ordinal()) {
        }
        
    }
    
    static void e(String TAG, String message) {
        if (mEnableLog && mLogLevel.ordinal() <= CallManager.LogLevel.LS_ERROR.ordinal()) {
        }
    }
    
    /**
     * This method ignores mEnableLog, and because LS_SC is the last level, its check holds for
     * every threshold.
     */
    static void sc(String TAG, String message) {
        if (mLogLevel.ordinal() <= CallManager.LogLevel.LS_SC.ordinal()) {
        }
    }
}
