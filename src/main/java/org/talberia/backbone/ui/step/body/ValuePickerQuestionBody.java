/*
 * Shows the choices of a value-picker format in a drop-down whose first entry is a localized
 * "select" placeholder. It records the chosen display text together with its default-language
 * value. The constructor parses the step's data edit checks into hard and soft flags and limits,
 * and remembers any earlier answer. getBodyView builds the spinner, alone or under the title, and
 * stores the resources that the selection listener and getBodyAnswerState later use to read the
 * placeholder text. getStepResult writes the current selection into the shared result.
 */
package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalio.android.Sydalio;

import java.util.List;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.ValuePickerAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ViewUtils;

public class ValuePickerQuestionBody<T> implements StepBody {
    /**
     * An earlier answer waiting to be restored; the selection listener sets it to null on its
     * first call.
     */
    T resultValue;
    private Choice<T> choices[];
    private T currentSelected;
    private T currentVal;
    private QuestionStep step;
    private StepResult<T> result;
    private ValuePickerAnswerFormat format;
    Resources res;
    Choice<T> item = null;
    /**
     * Per-choice messages aligned with the spinner positions, with the placeholder at 0. It stays
     * null when no choice has a message.
     */
    String[]  joinedArrayValue = null;
    private boolean softNotempty = false;
    private boolean hardNotempty = false;
    /**
     * Default-language value of the current selection, saved under displayAnswerText.
     */
    private T currentDefaultLangVal;
    /**
     * These numeric limits are parsed from the data edit checks and stay 0 when no matching check
     * exists.
     */
    private float softMin;

    private float softMax;
    private float softEqual;
    private float hardMin;
    private float hardMax;
    private float hardEqual;
    private boolean isSoftMin = false;
    /**
     * A null result becomes a fresh one. When an earlier answer exists, each choice equal to it
     * sets the selection, so with duplicates the last match wins.
     */
    public ValuePickerQuestionBody(Step step, StepResult result)
    {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        format = (ValuePickerAnswerFormat) this.step.getAnswerFormat();
        choices = format.getChoices();

        getAllValidation(format.getDataEditChecks());

        resultValue = this.result.getResult();

        if(resultValue != null) {
            for(Choice<T> choice : choices) {
                if(choice.equals(resultValue)){
                    currentSelected = (T) choice;
                    currentDefaultLangVal = (T) choice.getDefVal();
                }
            }
        }

    }
    /**
     * Concatenates two arrays in order; for example, {"Select"} and {"A","B"} give
     * {"Select","A","B"}.
     */
    private String[] combine(String[] a, String[] b) {
        int length = a.length + b.length;
        String[] result = new String[length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
    /**
     * Each check is matched case-insensitively on its level and type, and a later check of the
     * same kind overwrites an earlier one. Limit values go through Float.parseFloat, which throws
     * NumberFormatException on non-numeric text.
     */
    private void getAllValidation(List<DataEditChecks> datacheckList) {
        if (datacheckList!=null && !datacheckList.isEmpty()){
            for (DataEditChecks datacheck: datacheckList){
                if (datacheck.check.equalsIgnoreCase("SOFT")&& datacheck.type !=null && datacheck.type.equalsIgnoreCase("LESS_THAN"))
                {
                    isSoftMin= true;
                    softMin= Float.parseFloat(datacheck.value);
                }
                if (datacheck.check.equalsIgnoreCase("SOFT")&& datacheck.type !=null && datacheck.type.equalsIgnoreCase("GREATER_THAN"))
                {
                    softMax= Float.parseFloat(datacheck.value);
                }
                if (datacheck.check.equalsIgnoreCase("HARD")&& datacheck.type !=null && datacheck.type.equalsIgnoreCase("LESS_THAN"))
                {
                    hardMin= Float.parseFloat(datacheck.value);
                }
                if (datacheck.check.equalsIgnoreCase("HARD")&& datacheck.type!=null && datacheck.type.equalsIgnoreCase("GREATER_THAN"))
                {
                    hardMax= Float.parseFloat(datacheck.value);
                }
                // The not-blank flags become true only when the check's value is an empty string.
                if (datacheck.check.equalsIgnoreCase("SOFT") && datacheck.type !=null && datacheck.type.equalsIgnoreCase("NOT_BLANK")){
                    softNotempty = (datacheck.value.isEmpty());
                }
                if (datacheck.check.equalsIgnoreCase("HARD") && datacheck.type !=null && datacheck.type.equalsIgnoreCase("NOT_BLANK")){
                    hardNotempty = (datacheck.value.isEmpty());
                }
                if (datacheck.check.equalsIgnoreCase("SOFT")&& datacheck.type !=null && datacheck.type.equalsIgnoreCase("EQUAL"))
                {
                    softEqual= Float.parseFloat(datacheck.value);
                }
                if (datacheck.check.equalsIgnoreCase("HARD")&& datacheck.type !=null && datacheck.type.equalsIgnoreCase("EQUAL"))
                {
                    hardEqual= Float.parseFloat(datacheck.value);
                }
            }
        }
    }


    private View getViewForType(int viewType, LayoutInflater inflater, ViewGroup parent) {
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                return initViewDefault(inflater, parent);

            case VIEW_TYPE_COMPACT:
                return initViewCompact(inflater, parent);

            default:
                // Only the default and compact types are supported; any other value stops
                // construction here.
                throw new IllegalArgumentException("Invalid View Type");
        }
    }

    private View initViewCompact(LayoutInflater inflater, ViewGroup parent) {
        View spinnerView = initViewDefault(inflater, parent);
        // A Spinner cannot hold child views, so the title and the spinner share a vertical layout
        LinearLayout view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(spinnerView);
        TextView titleView = (TextView) inflater.inflate(R.layout.rsb_item_text_view_title_compact, view, false);
        Sydalio.setText(titleView, step.getTitle());
        // Index 0 puts the title above the spinner, which was added first.
        view.addView(titleView, 0);

        return view;
    }

    private View initViewDefault(LayoutInflater inflater, ViewGroup parent) {
       // The placeholder heads every combined array, so spinner position p maps to choice p - 1 in
       // all three arrays.
       String defValue = Sydalio.getString(parent.getResources(),R.string.select_dropdown);
        String[] joinedValues = {defValue};
        String[] joinedArray = new String[choices.length];
        String[] joinedArrayDef = new String[choices.length];
        // This local array hides the field of the same name. Entries for choices without a message
        // stay null.
        String[] joinedArrayValue = new String[choices.length];
        boolean hasMessages = false;
        for (int i = 0; i < choices.length; i++) {
            item = choices[i];
            joinedArray[i] = item.getText();
            joinedArrayDef[i]=item.getDefVal();
            if (item.getMessageContent()!=null) {
                hasMessages = true;
                joinedArrayValue[i] = item.getMessageContent();
            }
        }
        joinedArray = combine(joinedValues, joinedArray);
        joinedArrayDef = combine(joinedValues, joinedArrayDef);
        // Messages are kept when any choice has one.
        if (hasMessages) {
            this.joinedArrayValue = combine(joinedValues, joinedArrayValue);
        }
        Spinner spinner = (Spinner) inflater.inflate(R.layout.rsb_item_spinner, parent, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent.getContext(), android.R.layout.
                simple_spinner_item, joinedArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        String[] finalJoinedArray = joinedArray;
        String[] finalJoinedArrayDef = joinedArrayDef;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While an earlier answer is pending, the display texts are searched first, then
                // the default-language values, and the matching position is selected. resultValue
                // is set to null afterwards either way, so later calls take the normal branch.
                if(resultValue != null) {
                    int counter = 0;
                    boolean isSet = false;
                    for (String str : finalJoinedArray) {
                        if (str.equals(resultValue)) {
                            currentSelected = (T) str;
                            currentDefaultLangVal = (T) finalJoinedArrayDef[counter];
                            spinner.setSelection(counter);
                            resultValue = null;
                            isSet = true;
                        }
                        counter++;
                    }
                    if (!isSet) {
                        counter = 0;
                        for (String str : finalJoinedArrayDef) {
                            if (str.equals(resultValue)) {
                                currentSelected = (T) str;
                                currentDefaultLangVal = (T) finalJoinedArrayDef[counter];
                                spinner.setSelection(counter);
                                resultValue = null;

                            }
                            counter++;
                        }

                    }
                    resultValue = null;
                }else{
                    // The position indexes the display and default arrays directly. Choosing the
                    // placeholder at 0 stores the placeholder text, which getBodyAnswerState
                    // treats as no answer.
                    currentSelected = (T) finalJoinedArray[position];
                    currentDefaultLangVal = (T) finalJoinedArrayDef[position];
                    
                    // The help dialog shows only when messages exist and this position has a
                    // non-empty one that differs from the placeholder. res is assigned in
                    // getBodyView right after this view is built.
                    if (ValuePickerQuestionBody.this.joinedArrayValue != null) {
                    currentVal = (T) ValuePickerQuestionBody.this.joinedArrayValue[position];
                    if (currentVal != null && !String.valueOf(currentVal).isEmpty()) {
                    if (!currentVal.equals(Sydalio.getString(res,R.string.select_dropdown))){
                           ViewUtils.showHelpDialog(inflater.getContext(), "", String.valueOf(currentVal)).show();
                        }
                    }
                }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (PinCodeActivity.isDisableQuestion){
            spinner.setEnabled(false);
        }
        return spinner;
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = getViewForType(viewType, inflater, parent);

        // Stored for getBodyAnswerState and the listener, which compare against the placeholder
        // string; getBodyAnswerState therefore needs this method to have run.
        res = parent.getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(params);

        return view;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        // No selection, or the placeholder, counts as empty. A hard not-blank check takes
        // precedence over a soft one; otherwise a plain invalid-choice answer is returned. Any
        // other selection is valid.
        if(currentSelected == null || currentSelected.equals(Sydalio.getString(res,R.string.select_dropdown))){
            if(hardNotempty && (currentSelected == null || currentSelected.equals(Sydalio.getString(res,R.string.select_dropdown)))){
                return new BodyAnswer("HARD", false,R.string.rsb_hard_not_empty_data_check);
            }else if(softNotempty && (currentSelected == null || currentSelected.equals(Sydalio.getString(res,R.string.select_dropdown)))){
                return new BodyAnswer("SOFT", false,R.string.rsb_soft_not_empty_data_check);
            }else{
                return new BodyAnswer(false, R.string.rsb_invalid_answer_choice);
            }
        }

            return BodyAnswer.VALID;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // A skipped step clears the value but leaves displayAnswerText as it was. Otherwise both
        // the display text and its default-language value are stored.
        if (skipped) {
            result.setResult(null);
        } else {
            result.setResult(currentSelected);
            result.setResultForIdentifier("displayAnswerText",currentDefaultLangVal);

        }
        return result;
    }

    @Override
    public View getBodyView(int stepLayoutTitle, Object[] participantDetails, LayoutInflater inflater, ViewGroup container) {
        return StepBodyViewHelper.getBodyView(this, stepLayoutTitle, participantDetails, inflater, container);
    }

}
