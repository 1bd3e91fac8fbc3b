/*
 * A horizontal bar with one text view that shows a date or time label, styled through theme
 * attributes and observed for clicks with RxBinding. The constructor inflates the layout, reads
 * the label and text colour from the DateBar styleable, then recycles the attributes. The setters
 * overwrite that label later, and getPositiveActionView exposes the same view that
 * setPositiveAction observes.
 */
package com.thread.widget;

import com.jakewharton.rxbinding.view.RxView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.utils.ThemeUtils;

import rx.functions.Action1;

/*
View for implementing a Custom bar with option to choose the date and time.
 */
public class DateBar extends LinearLayout {
    private TextView dateView;

    public View getPositiveActionView() {
        return dateView;
    }

    public void setDateAndTime(int resId) {
        setDateAndTime(Sydalio.getString(getResources(), resId));
    }

    public void setPositiveAction(Action1<Void> action) {
        RxView.clicks(dateView).subscribe(action);
    }

    public DateBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public DateBar(Context context, AttributeSet attrs) {

        // Pulls default values from the theme's submitbarStyle attribute; the three-argument
        // constructor falls back to the dateBar style when neither the XML nor the theme provides
        // them.
        this(context, attrs, R.attr.submitbarStyle);
    }

    public void setDateAndTime(String time) {
        Sydalio.setText(dateView,time);
    }

    public DateBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.view_datebar, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DateBar, defStyle,
                R.style.dateBar);

        dateView = findViewById(R.id.bar_date);

        // index 1: label text, either a literal string or a resource reference
        int labelResId = ta.getResourceId(1, -1);
        // getResourceId returns -1 when index 1 holds a literal rather than a reference, so the
        // literal is read with getString; for a reference, the entry name of that resource is
        // passed on.
        String labelText = Sydalio.getString(labelResId == -1 ? ta.getString(1)
                        : ta.getResources().getResourceEntryName(labelResId),
                "");
        Sydalio.setText(dateView,labelText);

        int accentColor = ThemeUtils.getAccentColor(context);
        // index 2: text color
        int textColor = ta.getColor(2, accentColor);

        dateView.setTextColor(textColor);


        // Must come after the last read from ta.
        ta.recycle();

        // Drops touches delivered while another visible window covers this view.
        setFilterTouchesWhenObscured(true);
    }

}
