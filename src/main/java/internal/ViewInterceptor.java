package internal;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Gives an inflated TextView or TextInputLayout the stored translation of the string its layout
 * names in android:hint.
 */
public class ViewInterceptor implements Interceptor {

    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        AttributeSet attrs = result.attrs();
        if ((view instanceof TextView || view instanceof TextInputLayout) && attrs != null) {
            String translation = InflationInterceptor.storedTranslation(view,
                    attrs.getAttributeResourceValue(InflationInterceptor.ANDROID_NAMESPACE, "hint", 0));
            if (translation != null && view instanceof TextInputLayout) {
                ((TextInputLayout) view).setHint(translation);
            } else if (translation != null) {
                ((TextView) view).setHint(translation);
            }
        }
        return result;
    }
}
