/*
 * Shows short or long toasts through one shared Toast object that is reused, so each new message
 * replaces the text of the last. Every method does nothing while the isShow switch is false.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.mm.switchphone.base.AppContext;

public class ToastUtils {
  /**
   * Built lazily on first use with the application-wide context from AppContext rather than the
   * context passed in.
   */
  public static Toast toast;
  /**
   * Global switch checked by each method; setting it false suppresses all toasts.
   */
  public static boolean isShow = true;

  public static void showShortToast(Context context, CharSequence charSequence) {
    if (isShow) {
      if (toast == null) {
        toast = Toast.makeText(AppContext.getInstance(), "", Toast.LENGTH_SHORT);
      }
      // Duration is set on each call because the shared toast may have been created by the other
      // method.
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setText(charSequence);
      toast.show();
    }
  }

  public static void showLongToast(Context context, CharSequence charSequence) {
    if (isShow) {
      if (toast == null) {
        toast = Toast.makeText(AppContext.getInstance(), "", Toast.LENGTH_LONG);
      }
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setText(charSequence);
      toast.show();
    }
  }

  public static void showLongToastRes(Context context, int stringId) {
    if (isShow) {
      if (toast == null) {
        // On first creation the duration and text come from makeText, so they are only set
        // explicitly on later calls.
        toast = Toast.makeText(AppContext.getInstance(), stringId, Toast.LENGTH_LONG);
      } else {
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(stringId);
      }
      toast.show();
    }
  }
}
