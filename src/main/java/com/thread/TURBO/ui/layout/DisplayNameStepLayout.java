/*
 * Shows which participant is completing the activity and moves the task on when the next button is
 * pressed. initialize inflates the layout and reads the stored profile. The name shown is the
 * participant's first name, or the profile email when that name is unusable, or empty. Next and
 * back both report to the StepCallbacks with a null result.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.Profile;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class DisplayNameStepLayout extends RelativeLayout
        implements StepLayout, View.OnClickListener {

    private StepCallbacks callbacks;
    private Step step;

    private StepResult<Object> result;

    public DisplayNameStepLayout(Context context) {

        super(context);
    }

    public DisplayNameStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayNameStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rejects empty names and the literal text "null", so neither is ever displayed as a name.
     */
    private boolean isValidName(String name){
        return (!TextUtils.isEmpty(name) && !TextUtils.equals(name,"null"));
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;

        // A missing result is replaced with a fresh StepResult for this step, so the field is not
        // null after initialize.
        if (result == null) {
            result = new StepResult(step);
        }
        this.result = result;

        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_display_name, this, true);

        Button btnNext = (Button) findViewById(R.id.btnNext);
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        TextView tvName = (TextView) findViewById(R.id.tv_name);

        Profile profile = MainApp.appComponents.getResourceManager().getStoredProfile();

        // Without a stored profile the name stays empty. With a profile whose first name is "null"
        // and whose email is set, the email is shown; if the email is also null, the name is
        // empty.
        String name = "";
        if(profile != null){
             name = MainApp.appComponents.getResourceManager().getParticipantFirstName();
             if(!isValidName(name)){
                 if(profile.getEmail() != null){
                     name = profile.getEmail();
                 } else {
                     name = "";
                 }
            }
        }
        // The description string is resolved through the application context held in
        // PreferenceCache, not through this view's context.
        Sydalio.setText(tvDesc, Sydalio.getString(PreferenceCache.get(PrefKeys.appContext).getResources(),R.string.you_are_completing_this_activity_label));
        Sydalio.setText(tvName, name);

        btnNext.setOnClickListener(this);
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only btnNext registers this listener, so every click here means next.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
