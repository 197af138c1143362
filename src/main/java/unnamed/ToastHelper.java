/*
 * Keeps one shared Toast that makeText replaces and that the static setters and show act on, so
 * calls go makeText, then setters, then show. makeText returns a lazily created singleton that
 * holds no state of its own. Before any Toast exists, the setters and show do nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class ToastHelper {
   private static Toast       toast       = null;
   private static ToastHelper instance    = null;
   
   
   
   private ToastHelper() {}
   
   
   
   /**
    * Creating an object through this public constructor replaces the shared toast with an empty
    * one.
    */
   public ToastHelper(Context context) {
      ToastHelper.toast = new Toast(context);
   }
   
   
   
   private static synchronized ToastHelper getInstance() {
      
      if (ToastHelper.instance == null) ToastHelper.instance = new ToastHelper();
      
      return ToastHelper.instance;
   }
   
   
   
   public static ToastHelper makeText(Context cx, CharSequence text, int duration) {
      ToastHelper.toast = Toast.makeText(cx, text, duration);
      
      return ToastHelper.getInstance();
   }
   
   
   
   public static ToastHelper makeText(Context context, int resId, int duration) {
      ToastHelper.toast = Toast.makeText(context, resId, duration);
      
      return ToastHelper.getInstance();
   }
   
   
   
   public static void setGravity(int gravity) {
      if(toast != null)
         toast.setGravity(gravity, 0, 0);
   }
   
   
   
   public static void setLongDuration() {
      if(toast != null)
         toast.setDuration(3000);
   }
   
   
   
   public static void setView(View view) {
      if(toast != null)
         toast.setView(view);
   }
   
   
   
   public static void show() {
      if(toast != null)
         toast.show();
   }
}
