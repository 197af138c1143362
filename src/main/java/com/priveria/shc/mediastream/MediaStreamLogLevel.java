/*
 * Models the five native log levels as fixed singleton constants, each carrying an int code taken
 * from a shared counter in declaration order, so None is 0, Error 1, Warn 2, Info 3 and Verbose 4.
 * swigToEnum turns a code back into its constant, and swigValue gives the code to pass to native
 * calls.
 */
package com.priveria.shc.mediastream;

public final class MediaStreamLogLevel {
  public final static MediaStreamLogLevel MediaStreamLogLevelNone = new MediaStreamLogLevel("MediaStreamLogLevelNone");
  public final static MediaStreamLogLevel MediaStreamLogLevelError = new MediaStreamLogLevel("MediaStreamLogLevelError");
  public final static MediaStreamLogLevel MediaStreamLogLevelWarn = new MediaStreamLogLevel("MediaStreamLogLevelWarn");
  public final static MediaStreamLogLevel MediaStreamLogLevelInfo = new MediaStreamLogLevel("MediaStreamLogLevelInfo");
  public final static MediaStreamLogLevel MediaStreamLogLevelVerbose = new MediaStreamLogLevel("MediaStreamLogLevelVerbose");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the code as an array index first, which succeeds here because codes equal positions (2
   * gives Warn). Otherwise it scans every constant, and a code such as 7 or -1 matches none and
   * throws IllegalArgumentException.
   */
  public static MediaStreamLogLevel swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MediaStreamLogLevel.class + " with value " + swigValue);
  }

  private MediaStreamLogLevel(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private MediaStreamLogLevel(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private MediaStreamLogLevel(String swigName, MediaStreamLogLevel swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static MediaStreamLogLevel[] swigValues = { MediaStreamLogLevelNone, MediaStreamLogLevelError, MediaStreamLogLevelWarn, MediaStreamLogLevelInfo, MediaStreamLogLevelVerbose };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
