/*
 * Two constant int ids, wheel_bg and wheel_val, assigned in a static block.
 */
package unnamed;

public final class ResourceIds {
  public static final class Wheel {
    public static final int wheel_bg;
    public static final int wheel_val;
	
    static {
      wheel_bg = 2131165524;
      wheel_val = 2131165525;
    }
  }
  
}
