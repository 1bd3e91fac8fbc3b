/*
 * Shows a step screen whose title names one body area, taken from the first entry of
 * Util.getPrefs. Three known English area names are swapped for localized strings. The value then
 * goes into the title in lower case and into the result under area. Next moves forward with the
 * result. The help view instead sets the static ViewTaskActivity.skintrackerhelp flag and moves
 * forward with a null result, and initialize clears that flag each time the screen is built.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import app.session.ResourceUtils;

public class PhotographPsoriasisLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener{
    private final Context context;
    private StepCallbacks callbacks;
    private StepResult<Object> result;
    private Step step;
    TextView lesionsTitle;

    public PhotographPsoriasisLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        ViewTaskActivity.skintrackerhelp=false;
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_photograph_psoriasis, this, true);

        lesionsTitle = this.findViewById(R.id.tv_choose_lesions);
        // The prefs list must hold at least one entry, because ArrayList.get(0) throws
        // IndexOutOfBoundsException on an empty list; with two areas stored, only the first names
        // the title.
        String area = Util.getPrefs().get(0);
        // Matching ignores case; a value that matches none of the three names is used as it is.
        if(area.equalsIgnoreCase("Upper body and neck")) {
            area = ResourceUtils.getFormattedString(R.string.psoriasis_upper_body);
        }
        if(area.equalsIgnoreCase("Shoulders, arms and hands")) {
            area = ResourceUtils.getFormattedString(R.string.psoriasis_shoulders_arms);
        }
        if(area.equalsIgnoreCase("Lower body, legs and feet")) {
            area = ResourceUtils.getFormattedString(R.string.psoriasis_lower_body);
        }
        Sydalio.setText(lesionsTitle, Sydalio.getString(getResources(), R.string.android_lesions_of_psoriasis, area.toLowerCase()));

        // The stored area is the localized or unmatched value before lower-casing, not the text
        // shown in the title.
        this.result.setResultForIdentifier("area", area);

        Button nextButton = this.findViewById(R.id.next_btn);



        nextButton.setOnClickListener(this);

        TextView helplink = this.findViewById(R.id.tv_how_take_photos);
        helplink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewTaskActivity.skintrackerhelp=true;
                // Passes null rather than result, so this press does not hand the area answer on
                // with the step.
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step, null);

            }
        });
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void onClick(View v) {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step, result );

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
