package internal;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydalio.android.SydalioManager;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Gives an inflated TextView the stored translation of the string its layout names in
 * android:text; without one the view keeps the text the app's resources gave it.
 */
public class InflationInterceptor implements Interceptor {

    static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        AttributeSet attrs = result.attrs();
        if (view instanceof TextView && attrs != null) {
            String translation = storedTranslation(view, attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "text", 0));
            if (translation != null) {
                ((TextView) view).setText(translation);
            }
        }
        return result;
    }

    static String storedTranslation(View view, int id) {
        if (id == 0) {
            return null;
        }
        try {
            return SydalioManager.getInstance().getStoredTranslation(view.getResources().getResourceEntryName(id));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
