/*
 * Implements the framework step layout where the user picks the front, back or side of the body
 * for a psoriasis lesion. initialize inflates the view, shows the body area saved by the
 * PhotographPsoriasisSkinTracker step, and re-checks any radio button chosen before. On the next
 * button, onClick records the side and reads the area estimate from the step that matches the body
 * part. It then puts a PsoriasisModel into the static models list and hands the result to the step
 * callbacks. setCallbacks must run before back or next is pressed, because both paths call
 * callbacks.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PsoriasisModel;
import com.thread.TURBO.utils.Util;

import java.util.ArrayList;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class PsoriasisSideLayoutSkinTracker extends RelativeLayout implements StepLayout,View.OnClickListener {

    // Handles to our views
    private RadioButton frontRadio,backRadio,sideRadio;
    private TextView situatedText; private Step step;
    /**
     * Key under which the checked radio button's view id is stored, so initialize can restore the
     * selection when the step is shown again.
     */
    private String radioIdentifier="radioId";
    /**
     * Holds the result passed to initialize, or a new one for the step when none was given;
     * onClick and the back handler hand this same object to the callbacks.
     */
    private StepResult<Object> result;
    private StepCallbacks callbacks;

    private final Context context;

    //ArrayList of models
    public static ArrayList<PsoriasisModel> models=new ArrayList<>();


    public PsoriasisSideLayoutSkinTracker(Context context) {
        super(context);
        this .context=context;
    }

    public PsoriasisSideLayoutSkinTracker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this .context=context;
    }

    public PsoriasisSideLayoutSkinTracker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this .context=context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step=step;
        // A fresh result is made only when the framework passed none, so earlier answers for this
        // step survive going back and forward.
        this.result=result != null ? result:new StepResult(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_psoriasis_side, this, true);

        // Assign the variables and views
        situatedText=(TextView)findViewById(R.id.tv_psoriasis_situated);
        //get body part from previous step
        String bodyPart =String.valueOf(((ViewTaskActivity) getContext()).getTaskResult().getStepResult("PhotographPsoriasisSkinTracker").getResultForIdentifier("area"));
        // The area from the photograph step is shown in double quotes inside the situated message.
        Sydalio.setText(situatedText,Sydalio.getString(getResources(), R.string.android_lesion_of_psoriasis_situated,"\"" + bodyPart+"\""));//set text

        RadioGroup radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
        frontRadio=(RadioButton)findViewById(R.id.radiobuttonfront);
        backRadio=(RadioButton)findViewById(R.id.radiobuttonback);
        sideRadio=(RadioButton)findViewById(R.id.radiobuttonside);
        Button nextButton=(Button)findViewById(R.id.next_btn);

        nextButton.setOnClickListener(this);

        // The stored id is compared with each button's id, so a value that matches none of them
        // leaves the group unchecked.
        if(this.result.getResultForIdentifier(radioIdentifier) != null) {
            int selectedRadioId=(int)this.result.getResultForIdentifier(radioIdentifier);
            if(selectedRadioId==frontRadio.getId()){radioGroup.check(frontRadio.getId());}
            if(selectedRadioId==backRadio.getId()){radioGroup.check(backRadio.getId());}
            if(selectedRadioId==sideRadio.getId()){radioGroup.check(sideRadio.getId());}

        }

    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the current result with ACTION_PREV before leaving; returning false leaves the
        // back event for the framework to handle.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV,step,result);
        return false;
    }


    @Override
    public void onClick(View v) {
        String sideOfBody ="";
        // The body part for the model comes from the first entry of Util.getPrefs(), not from the
        // task result read in initialize.
        String bodyPart = Util.getPrefs().get(0);

        // At most one branch runs, and the checked button's view id is stored under
        // radioIdentifier so it can be restored later.
        if(frontRadio .isChecked()){
            sideOfBody ="Front";
            result.setResultForIdentifier(radioIdentifier,frontRadio.getId());
        }
        else if(backRadio .isChecked()){
            sideOfBody ="Back";
            result.setResultForIdentifier(radioIdentifier,backRadio.getId());
        }
        else if(sideRadio .isChecked()){
            sideOfBody ="Side";
            result.setResultForIdentifier(radioIdentifier,sideRadio.getId());
        }


        // With no side checked, an empty string is stored here, and validateAndSave shows the
        // error without a model being built or added.
        result.setResultForIdentifier("lesionSide",sideOfBody);
        if(sideOfBody.isEmpty()){
            validateAndSave();
            return;
        }
        // Each body part reads estimatePercentage from a different earlier step, and a body part
        // matching none of the three leaves both the estimate and the drawable empty. For example,
        // "Lower body, legs and feet" with Back checked reads LowerBodyLayoutSkinTracker and gives
        // the drawable name psoriasis_lower_body.
        String estimatePercentage ="";

        //checks if the selected body part is the upper body
        if(bodyPart.equalsIgnoreCase("Upper body and neck")){
            estimatePercentage = ((ViewTaskActivity) getContext()).getTaskResult().getStepResult("AreaEstimateStepSkinTracker").getResultForIdentifier("estimatePercentage").toString();
        }

        //checks if the selected body part is the middle body
        if(bodyPart.equalsIgnoreCase("Shoulders, arms and hands")){
            estimatePercentage = ((ViewTaskActivity) getContext()).getTaskResult().getStepResult("MiddleBodyLayoutSkinTracker").getResultForIdentifier("estimatePercentage").toString();
        }

        //checks if the selected body part is the lower body
        if(bodyPart.equalsIgnoreCase("Lower body, legs and feet")){
            estimatePercentage = ((ViewTaskActivity) getContext()).getTaskResult().getStepResult("LowerBodyLayoutSkinTracker").getResultForIdentifier("estimatePercentage").toString();
        }

        //set drawable image based on previous selected body part
        String drawable ="";
        // The drawable is a resource name string chosen from the same body part text, compared
        // ignoring case.
        if(bodyPart.equalsIgnoreCase("Upper body and neck")) {
            drawable = "psoriasis_upper_body";
        }
        if(bodyPart.equalsIgnoreCase("Shoulders, arms and hands")) {
            drawable = "psoriasis_shoulders_arms";
        }
        if(bodyPart.equalsIgnoreCase("Lower body, legs and feet")) {
            drawable = "psoriasis_lower_body";
        }

        //model object
        PsoriasisModel model=new PsoriasisModel(bodyPart,estimatePercentage,sideOfBody,drawable);

        //remove previous object and add new object for same body part
        for(int i=0;i<models.size();i++){
            // Earlier models for the same body part, compared ignoring case, are dropped so the
            // new model takes their place instead of adding another entry.
            if(models.get(i).getBodyPart().equalsIgnoreCase(model.getBodyPart())){
                models.remove(i);
            }
        }
        models.add(model);


        // The list is static, so models added by earlier instances of this layout stay in it, and
        // the whole list is stored under "set" rather than just this model.
        result.setResultForIdentifier("set",models);
        validateAndSave();
    }

    private void validateAndSave() {
        // Advances with ACTION_NEXT only when one of the three buttons is checked; otherwise it
        // shows an error dialog and the step stays on screen.
        if(!frontRadio .isChecked() && !backRadio .isChecked() && !sideRadio .isChecked()) {
            showSelectionError();
        } else {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }
    }

    private boolean showSelectionError() {

        // Builds a dialog with the error title and a single okay button whose null listener just
        // lets the dialog close.
        AlertDialog dialog=Sydalio.setNegativeButton(Sydalio.setTitle(new AlertDialog.Builder(context,R.style.my_dialog), Sydalio.getString(getResources(), R.string.error_select_answer)),
                        Sydalio.getString(getResources(), R.string.okay),null).create();
        dialog.show();
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        // Must be set before back or next is handled, because isBackEventConsumed and
        // validateAndSave both call it.
        this.callbacks=callbacks;
    }
}
