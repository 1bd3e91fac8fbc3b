/*
 * Builds one visual consent page from a ConsentVisualStep's section. initialize stores the step
 * and then inflates and fills the view, so it must run before anything reads the section. The page
 * shows an optional tinted image, a title, a scrollable summary, an optional more-info link that
 * opens the section's full text in a web document screen, and a submit bar. Next and back both
 * report to the StepCallbacks with a null result, so setCallbacks must be called before the user
 * can press either.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import org.talberia.backbone.ui.ViewWebDocumentActivity;
import com.thread.widget.DocumentSubmitBar;

import org.talberia.backbone.model.ConsentSection;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.TextUtils;

public class ConsentVisualStepLayout extends RelativeLayout
        implements StepLayout {
    private StepCallbacks callbacks;

    private ConsentVisualStep step;

    /**
     * Elapsed-realtime timestamp of the last accepted next click; onNextClick uses it to ignore
     * repeats within 500 ms.
     */
    private long lastClickTime = 0;

    public ConsentVisualStepLayout(Context context) {

        super(context);
    }

    public ConsentVisualStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsentVisualStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void populateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.rsb_step_layout_consent_visual, this, true);

        ConsentSection section = step.getSection();

        // Accent colour used to tint the section image
        TypedValue typedValue = new TypedValue();

        // Reads the theme's colorAccent, which tints the bundled drawable below. getColor falls
        // back to 0 when the attribute has no value, and the array is recycled right after.
        TypedArray arr = getContext().obtainStyledAttributes(typedValue.data, new int[] {
                R.attr.colorAccent });

        int color = arr.getColor(0, 0);
        arr.recycle();

        // IMAGE
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Untyped and Custom sections use their own image name, while typed sections use their
        // type's image. Only the bundled-drawable branch below uses this name.
        String imageName = (section.getType() == null || section.getType() == ConsentSection.Type.Custom) ?
                section.getCustomImageName() : section.getType().getImageName();
        // In asset mode the bitmap always comes from the section's custom image name under its
        // consent id, whatever the type. The view is hidden when no bitmap loads.
        if (MainApp.storageComponents.getResourceProvider().useAssetImages( getContext())) {
            String fileUrlCustomImage = section.getCustomImageName();
            Bitmap bitmap = ResUtils.getBitmapFromAssets(getContext(), section.getConsentId() , fileUrlCustomImage);
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }else{
                imageView.setVisibility(View.GONE);
            }
        }else{
            // Bundled drawable looked up by name, tinted with the accent colour
            int imageResId = ResUtils.getDrawableResourceId(getContext(), imageName);
            // A resource id of 0 means no drawable matched the name, so the image view is
            // collapsed instead of leaving an empty area.
            if (imageResId != 0) {
                // Wrapping the drawable lets DrawableCompat apply the tint on older platform
                // versions as well.
                Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(imageResId));
                DrawableCompat.setTint(drawable, color);
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }


        }



        // TITLE
        TextView titleTextView = (TextView) findViewById(R.id.title);
        // An explicit title always wins. Typed sections fall back to their type's title string,
        // and only untitled Custom or untyped sections hide the title.
        if (!TextUtils.isEmpty(section.getTitle()) ||  (section.getType() != null && section.getType() != ConsentSection.Type.Custom)) {
            Sydalio.setText(titleTextView,TextUtils.isEmpty(section.getTitle()) ? Sydalio.getString(getResources(),section.getType().getTitleResId()) : section.getTitle());
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // SUMMARY
        TextView summaryTextView = (TextView) findViewById(R.id.summary);
        Sydalio.setText(summaryTextView,section.getSummary());
        // Lets a long summary scroll inside its own text view.
        summaryTextView.setMovementMethod(new ScrollingMovementMethod());

        // MORE INFO BUTTON
        TextView moreInfoButton = (TextView) findViewById(R.id.more_info);
        // The link appears only when HTML content exists. Its label is the custom button title, or
        // the type's default (a generic label for untyped sections) when that is empty.
        if (!TextUtils.isEmpty(section.getHtmlContent())) {

            if (!TextUtils.isEmpty(section.getCustomLearnMoreButtonTitle())) {
                Sydalio.setText(moreInfoButton,section.getCustomLearnMoreButtonTitle());
            } else {
                // Untyped sections get the generic more-info label.
                Sydalio.setText(moreInfoButton,section.getType() != null ? section.getType().getMoreInfoResId() : R.string.rsb_consent_section_more_info);
            }

            // RxView emits a Void for each click, which is why openMoreInfo takes a Void as its
            // second parameter.
            com.jakewharton.rxbinding.view.RxView.clicks(moreInfoButton).subscribe(v -> openMoreInfo(section, v));
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        // SUBMIT BAR
        DocumentSubmitBar cosentSubmitBar = (DocumentSubmitBar) findViewById(R.id.consentSubmitBar);
        cosentSubmitBar.hideDivider();
        cosentSubmitBar.hideTopDivider();
        cosentSubmitBar.setNextActionViewEnabled(true);
        // Next clicks go through onNextClick so that rapid repeats are filtered.
        cosentSubmitBar.getNextActionView().setOnClickListener(nextView -> onNextClick(nextView));

    }

    /**
     * The title falls back to a generic label when the section has none. The body prefers the
     * plain content and uses the HTML content only when that is empty.
     */
    private void openMoreInfo(ConsentSection section, Void v) {
        // Show the section's full content in a web document screen
        String title = (!TextUtils.isEmpty(section.getTitle())) ? section.getTitle() :
                Sydalio.getString(getResources(),R.string.rsb_consent_section_more_info);

        String htmlContent = TextUtils.isEmpty(section.getContent()) ? section.getHtmlContent() :
        section.getContent();

        Intent intent = ViewWebDocumentActivity.newIntentForContent(getContext(), title, htmlContent);

        getContext().startActivity(intent);
    }

    private void onNextClick(View view) {
        // Example: an accepted click at 10,000 ms sets lastClickTime. A click at 10,300 ms is
        // dropped, and one at 10,600 ms advances. Dropped clicks do not move the timestamp.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public View getLayout() {

        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // The cast requires a ConsentVisualStep; any other Step type throws ClassCastException
        // here, before populateViews runs.
        this.step = (ConsentVisualStep) step;

        populateViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back reports ACTION_PREV with no result and then returns false, leaving the back event
        // unconsumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
