/*
 * Reads colours, dimensions, drawables and formatted strings from the resources of the Context
 * stored under PrefKeys.appContext. That key must be put first: otherwise get returns null and
 * each method throws NullPointerException.
 */
package app.session;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.sydalio.android.Sydalio;

public class ResourceUtils {

  public static int getColor(int resId){
    return PreferenceCache.get(PrefKeys.appContext).getResources().getColor(resId);
  }

  public static int getDimensionPixelSize(int resId) throws Resources.NotFoundException {
    return PreferenceCache.get(PrefKeys.appContext).getResources().getDimensionPixelSize(resId);
  }

  public static Drawable getDrawable(int resId) throws Resources.NotFoundException {
    return PreferenceCache.get(PrefKeys.appContext).getResources().getDrawable(resId);
  }

  public static String getFormattedString(int resId, Object... formatArgs) {
    return Sydalio.getString(PreferenceCache.get(PrefKeys.appContext).getResources(), resId, formatArgs);
  }

}
