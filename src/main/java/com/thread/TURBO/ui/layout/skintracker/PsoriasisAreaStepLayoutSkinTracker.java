/*
 * Lets the user mark body areas with psoriasis, or state there is none, using four check boxes.
 * initialize inflates the boxes and re-checks them from Util.getPrefs when the result already has
 * a bodyPart, then attaches listeners. Each click runs bindCheckboxRules. It disables the
 * no-psoriasis box while any area is checked; when that box is checked, it locks the areas and
 * writes a ready-made no-psoriasis answer. The next button rebuilds the static selectedAreas list,
 * the prefs and the bodyPart answer from the boxes. It then shows a dialog if nothing is checked,
 * or moves forward.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * setCallbacks must be called before next or back is used; for the no-psoriasis path the step must
 * be a PsoriasisAreaStepSkinTracker whose task result has been set.
 */
public class PsoriasisAreaStepLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener {
    private StepCallbacks callbacks;
    private final Context context;
    private StepResult<Object> result;
    private Step step;
    /**
     * Static, so all instances share one list; onClick clears it before refilling, so it holds
     * only the choices from the latest next press.
     */
    static ArrayList<String> selectedAreas = new ArrayList<String>();
    private CheckBox checkUpperBody;
    private CheckBox checkShoulders;
    private CheckBox checkLowerBody;
    private CheckBox checkNoPsoriasis;


    public PsoriasisAreaStepLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The seven if blocks cover every non-empty mix of the three area boxes, so the no-psoriasis
     * box is disabled whenever at least one area is checked; checking only the upper body, for
     * example, matches the second block. Every else branch installs a listener that re-enables the
     * no-psoriasis box. Each setOnCheckedChangeListener call replaces the box's previous listener,
     * so afterwards every area box re-enables it on its next change. This is how unchecking the
     * last area frees the no-psoriasis box again.
     */
    private void bindCheckboxRules(CheckBox checkUpperBody, CheckBox checkShoulders, CheckBox checkLowerBody, CheckBox checkNoPsoriasis) {

        if (checkUpperBody.isChecked() && checkShoulders.isChecked() && checkLowerBody.isChecked()) {
            checkNoPsoriasis.setEnabled(false);
        } else {
            checkUpperBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });

            checkShoulders.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
            checkLowerBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
        }

        if (checkUpperBody.isChecked() && !checkShoulders.isChecked() && !checkLowerBody.isChecked()) {
            checkNoPsoriasis.setEnabled(false);
        } else {
            checkUpperBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
        }

        if (checkUpperBody.isChecked() && !checkShoulders.isChecked() && checkLowerBody.isChecked()) {
            checkNoPsoriasis.setEnabled(false);
        } else {
            checkUpperBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });

            checkLowerBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
        }

        if (checkUpperBody.isChecked() && checkShoulders.isChecked() && !checkLowerBody.isChecked()) {
            checkNoPsoriasis.setEnabled(false);
        } else {
            checkUpperBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
            checkShoulders.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
        }

        if (!checkUpperBody.isChecked() && checkShoulders.isChecked() && !checkLowerBody.isChecked()) {
            checkNoPsoriasis.setEnabled(false);
        } else {
            checkShoulders.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
        }

        if (!checkUpperBody.isChecked() && checkShoulders.isChecked() && checkLowerBody.isChecked()) {
            checkNoPsoriasis.setEnabled(false);
        } else {
            checkShoulders.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });

            checkLowerBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });
        }

        if (!checkUpperBody.isChecked() && !checkShoulders.isChecked() && checkLowerBody.isChecked()) {
            checkNoPsoriasis.setEnabled(false);
        } else {
            checkLowerBody.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkNoPsoriasis.setEnabled(true);
                }
            });


            // Reached unless only the lower body is checked; a checked no-psoriasis box locks the
            // three area boxes until its listener re-enables them when it changes.
            if (checkNoPsoriasis.isChecked()) {
                checkUpperBody.setEnabled(false);
                checkShoulders.setEnabled(false);
                checkLowerBody.setEnabled(false);

                // The no-psoriasis answer is written now, at click time: FOURTH_CHECKED, then
                // registration of the result in the task result under MAIN_IDENT, then a JSON
                // answer and an upload marker. The cast needs step to be a
                // PsoriasisAreaStepSkinTracker and getTaskResult to be non-null, or this throws.
                Map<String, Object> map = new HashMap<>();
                map.put("FOURTH_CHECKED", true);
                result.setResults(map);

                ((PsoriasisAreaStepSkinTracker) step).getTaskResult().setStepResultForStepIdentifier("MAIN_IDENT", result);
                // final result code
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("deviceType", "Android");
                map1.put("id", "i_don_t_have_psoriasis");
                map1.put("bodyPart", "I don't have any psoriasis right now");
                list.add(map1);

                // serializeNulls writes null map values as JSON null; the output is a JSON array
                // holding one object with the keys deviceType, id and bodyPart.
                String finalResult = new GsonBuilder().serializeNulls().create().toJson(list);

                // onClick removes this key and FOURTH_CHECKED again when next is pressed with the
                // no-psoriasis box unchecked.
                result.setResultForIdentifier("finalrresult", finalResult);
                result.setResultForIdentifier("uploadstep", "success");

            }

            else {

                checkNoPsoriasis.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkUpperBody.setEnabled(true);
                        checkShoulders.setEnabled(true);
                        checkLowerBody.setEnabled(true);
                    }
                });
            }

            // Set on both branches and replacing any listener set above, so any change to the
            // no-psoriasis box re-enables the three area boxes; unchecking it, for example,
            // unlocks them before this method runs again for that click.
            checkNoPsoriasis.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkUpperBody.setEnabled(true);
                    checkShoulders.setEnabled(true);
                    checkLowerBody.setEnabled(true);
                }
            });
        }

    }

    /**
     * CompoundButton changes its checked state before calling its click listener, so the rules see
     * the box's new state.
     */
    private void onAreaChecked(@SuppressWarnings("UnusedParameters") View itemView) {
        bindCheckboxRules(checkUpperBody, checkShoulders, checkLowerBody, checkNoPsoriasis);
    }

    /**
     * Moves forward when at least one of the four boxes is checked; with none checked it only
     * shows the dialog and stays on this step.
     */
    private void validateAndProceed() {
        if (!checkUpperBody.isChecked() && !checkShoulders.isChecked() && !checkLowerBody.isChecked() && !checkNoPsoriasis.isChecked()) {
            showValidationDialog();
        } else {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        }
    }
    /**
     * Always returns false; the single okay button has a null listener, so tapping it only
     * dismisses the dialog.
     */
    public boolean showValidationDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context,
                        R.style.my_dialog);
        Sydalio.setTitle(builder, Sydalio.getString(getResources(), R.string.validation_initial_at_least_response_required));
        Sydalio.setNegativeButton(builder, Sydalio.getString(getResources(), R.string.okay), null);
        AlertDialog dialog = builder.create();
        dialog.show();

        return false;
    }
    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_psoriasis_area, this, true);

        checkUpperBody = findViewById(R.id.check1);
        checkShoulders = findViewById(R.id.check2);
        checkLowerBody = findViewById(R.id.check3);
        checkNoPsoriasis = findViewById(R.id.check4);

        // Used only to attach the same click listener to all four boxes below.
        List<CheckBox> checkBoxes = new ArrayList<>();
        checkBoxes.add(checkUpperBody);
        checkBoxes.add(checkShoulders);
        checkBoxes.add(checkLowerBody);
        checkBoxes.add(checkNoPsoriasis);


        Button nextButton = this.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        // Boxes are restored only when a bodyPart answer exists, which onClick writes whenever at
        // least one box is checked; the boxes themselves are set from the prefs list, not from
        // that answer.
        if (this.result.getResultForIdentifier("bodyPart") != null){

            ArrayList<String> prefs = Util.getPrefs();
            // toggle flips the box, so a label that appears twice in the prefs leaves its box as
            // it started; each match also disables the no-psoriasis box.
            for (int i = 0; i < prefs.size(); i++){
                if(prefs.get(i).equalsIgnoreCase("Upper body and neck")){
                    checkUpperBody.isChecked();
                    checkUpperBody.toggle();
                    checkNoPsoriasis.setEnabled(false);
                }

            }
            for (int i = 0; i < prefs.size(); i++){
                if(prefs.get(i).equalsIgnoreCase("Shoulders, arms and hands")){
                    checkShoulders.isChecked();
                    checkShoulders.toggle();
                    checkNoPsoriasis.setEnabled(false);
                }

            }
            for (int i = 0; i < prefs.size(); i++){
                if(prefs.get(i).equalsIgnoreCase("Lower body, legs and feet")){
                    checkLowerBody.isChecked();
                    checkLowerBody.toggle();
                    checkNoPsoriasis.setEnabled(false);

                }

            }
            // A stored no-psoriasis label checks that box and disables all three area boxes.
            for(int i = 0; i < prefs.size(); i++){
                if (prefs.get(i).equalsIgnoreCase("I don't have any psoriasis right now")){
                    checkNoPsoriasis.isChecked();
                    checkNoPsoriasis.toggle();
                    checkUpperBody.setEnabled(false);
                    checkShoulders.setEnabled(false);
                    checkLowerBody.setEnabled(false);
                }
            }
        }

        // Listeners are attached only after the restore above, so those toggles fire no
        // checked-change listener and the disabled states they set remain.
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnClickListener(itemView -> onAreaChecked(itemView));
        }
        // These first listeners re-enable the opposite side on any change; bindCheckboxRules later
        // replaces them with listeners that do the same.
        checkUpperBody.setOnCheckedChangeListener((buttonView, isChecked) -> checkNoPsoriasis.setEnabled(true));
        checkShoulders.setOnCheckedChangeListener((buttonView, isChecked) -> checkNoPsoriasis.setEnabled(true));
        checkLowerBody.setOnCheckedChangeListener((buttonView, isChecked) -> checkNoPsoriasis.setEnabled(true));
        checkNoPsoriasis.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkUpperBody.setEnabled(true);
            checkShoulders.setEnabled(true);
            checkLowerBody.setEnabled(true);
        });

    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        // Saves the result as it stands, with ACTION_PREV, and returns false so the back event is
        // not reported as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // get user choice name
        selectedAreas.clear();
        // The list and the prefs are reset before refilling, and this happens even when validation
        // then fails with nothing checked.
        Util.removeAllPrefs();
        // Drops the no-psoriasis answer written by bindCheckboxRules once that box is no longer
        // checked.
        if (!checkNoPsoriasis.isChecked()) {
            result.getResults().remove("FOURTH_CHECKED");
            result.getResults().remove("finalrresult");
        }
        // Boxes are read in a fixed order and each checked one overwrites bodyPart, so the last
        // one wins. With upper body and lower body checked, selectedAreas becomes [Upper body and
        // neck, Lower body, legs and feet] and bodyPart is Lower body, legs and feet. setPrefs
        // receives the growing list after each addition.
        if (checkUpperBody.isChecked()) {
            selectedAreas.add("Upper body and neck");
            Util.setPrefs(selectedAreas);
            result.setResultForIdentifier("bodyPart", "Upper body and neck");
        }
         if (checkShoulders.isChecked()) {
             selectedAreas.add("Shoulders, arms and hands");
             Util.setPrefs(selectedAreas);
             result.setResultForIdentifier("bodyPart", "Shoulders, arms and hands");


        }
         if (checkLowerBody.isChecked()) {
             selectedAreas.add("Lower body, legs and feet");
             Util.setPrefs(selectedAreas);
             result.setResultForIdentifier("bodyPart", "Lower body, legs and feet");

        }
         if (checkNoPsoriasis.isChecked()) {
             selectedAreas.add("I don't have any psoriasis right now");
             Util.setPrefs(selectedAreas);
             result.setResultForIdentifier("bodyPart", "I don't have any psoriasis right now");
        }
        validateAndProceed();

    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


}
