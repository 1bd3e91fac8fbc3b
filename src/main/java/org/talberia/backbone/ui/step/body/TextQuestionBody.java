/*
 * Renders a free-text question as one edit field and keeps the step result matched to what is
 * typed. getBodyView must run first: it creates the field, restores any earlier answer and
 * subscribes to text changes, so each edit is written into the result at once. getBodyAnswerState
 * then reads the field directly. It runs either the configured hard and soft data checks or the
 * format's own validity test. getStepResult returns the shared result object, which is cleared
 * when the step is skipped.
 */
package org.talberia.backbone.ui.step.body;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.TextAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.utils.TextUtils;
import org.talberia.backbone.utils.ViewUtils;

public class TextQuestionBody implements StepBody {
    private QuestionStep step;
    private StepResult<String> result;
    private EditText editText;
    SharedPreferences sharedPreferences;
    /**
     * Taken from the step in the constructor; with showMassage it drives a pop-up when the field
     * is clicked.
     */
    boolean isMessageEnabled = false;
    String showMassage;
    /**
     * Set to true after the first pop-up and never reset, so the message shows at most once for
     * each body instance.
     */
    boolean isPopUpDisplay = false;
    public boolean isActivityAllow;
    public boolean activityAllow;
    /**
     * A null result is replaced by a fresh one for this step, so result is never null afterwards.
     * The message text is copied only when the step enables messages.
     */
    public TextQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        if(this.step.isMessageEnabled()) {
            isMessageEnabled = this.step.isMessageEnabled();
            showMassage = step.getAddMessage();
        }
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.rsb_item_edit_text_compact, parent, false);

        editText = (EditText) view.findViewById(R.id.value);
        if (step.getPlaceholder() != null) {
             Sydalio.setHint(editText, step.getPlaceholder());
        } else {
             Sydalio.setHint(editText, R.string.rsb_hint_step_body_text);
        }
        // Copies a static flag from the task activity when the view is built; later changes to
        // that flag are not seen here.
        isActivityAllow = ViewTaskActivity.is_activityAllow;
        // The compact layout shows the step title above the field
        if (viewType == VIEW_TYPE_COMPACT) {
            TextView title = (TextView) view.findViewById(R.id.label);
          Sydalio.setText(title, step.getTitle());
        } else {
            view.findViewById(R.id.label).setVisibility(View.GONE);
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setClickable(true);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMessageEnabled && !isPopUpDisplay){
                    ViewUtils.showPopUpDialog(inflater.getContext(),showMassage).show();
                    isPopUpDisplay = true;
                }

            }
        });
        // Restores an earlier answer, so a step the user returns to shows what was typed before.
        String text = result.getResult();
        if (!org.talberia.backbone.utils.TextUtils.isEmpty(text)) {
            Sydalio.setText(editText, text);
        }
        TextAnswerFormat format = (TextAnswerFormat) step.getAnswerFormat();
        // RxBinding's textChanges emits the current text on subscribing and then on each change,
        // so the result holds the field's text even before any typing. The length error only marks
        // the field and does not stop input.
        RxTextView.textChanges(editText)
                .subscribe(v -> {
                    result.setResult(v.toString());

                    if (editText.getText().length() > format.getMaximumLength()) {
                        String messageData = Sydalio.getString(inflater.getContext(), R.string.TEXT_ANSWER_EXCEEDING_MAX_LENGTH_ACTIVITY_ALERT_MESSAGE);
                        // Replaces the "%@" placeholder with a Java format specifier
                        if (messageData.contains("%@.")) {
                            messageData = messageData.replace("%@.","%1$s.");
                        } else {
                            messageData = messageData.replace("%@", "%1$s");
                        }
                        String errorMessage = String.format(messageData, format.getMaximumLength());
                        editText.setError(errorMessage);
                    }
                });
        // Multi-line formats get five visible lines. The format's own input type is set afterwards
        // in both cases and replaces the one set here.
        if (format.isMultipleLines()) {
            editText.setSingleLine(false);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setHorizontallyScrolling(false);
            editText.setLines(5);
        } else {
            editText.setSingleLine(false);
        }
        editText.setInputType(format.getInputType());
        Resources resources = parent.getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_right);

        view.setLayoutParams(params);
        // A static flag from the PIN-code screen disables editing; the field still shows its text.
        if (PinCodeActivity.isDisableQuestion){
            editText.setEnabled(false);
        }
        return view;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // Skipping also marks the step as not filled and clears the stored text, so a skipped step
        // never counts as answered.
        if (skipped) {
            step.setDataFilled(false);
            result.setResult(null);
        }
        return result;
    }

    @Override
    public View getBodyView(int stepLayoutTitle, Object[] participantDetails, LayoutInflater inflater, ViewGroup container) {
        return StepBodyViewHelper.getBodyView(this, stepLayoutTitle, participantDetails, inflater, container);
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        // Reads editText, which only getBodyView assigns, so that method must have run first.
        TextAnswerFormat format = (TextAnswerFormat) step.getAnswerFormat();
        // With configured checks, the branches run in a fixed order and the first failure is
        // returned: hard empty, length, hard data type, soft empty, soft data type, then soft
        // not-blank. For example, "12a" with hard type Numeric fails the pattern of an optional
        // sign followed by digits, so a HARD answer carrying the type id is returned.
        if(format.isDataconfigurecheck()) {

            if(format.isHardNotempty() && editText.getText().toString().length() <= 0) {
                return new BodyAnswer(format.getHarddataID(), "HARD", false, R.string.rsb_hard_not_empty_data_check);
            } else if(format.getMaximumLength() < editText.getText().length()) {

                return new BodyAnswer(false, R.string.TEXT_ANSWER_EXCEEDING_MAX_LENGTH_ACTIVITY_ALERT_MESSAGE, String.valueOf(format.getMaximumLength()));
            }else if(format.getHardDatatype() != null && format.getHardDatatype().equals("Alphabet") && (!editText.getText().toString().matches("^(?=.*[A-Za-z])[A-Za-z ]*$")) ){

                return new BodyAnswer(format.getHarddataTypeID(), "HARD", false, R.string.rsb_hard_data_type_data_check, format.getHardDatatype());
            }else if(format.getHardDatatype() != null && format.getHardDatatype().equals("Alphanumeric") && (!editText.getText().toString().matches("^(?=.*[A-Za-z0-9])[A-Za-z0-9 ]*$")) ){

                return new BodyAnswer(format.getHarddataTypeID(), "HARD", false, R.string.rsb_hard_data_type_data_check, format.getHardDatatype());
            }else if(format.getHardDatatype() != null && format.getHardDatatype().equals("Numeric") && (!editText.getText().toString().matches("[+-]?[0-9]+")) ){

                return new BodyAnswer(format.getHarddataTypeID(), "HARD", false, R.string.rsb_hard_data_type_data_check, format.getHardDatatype());
            }else if(format.isSoftNotempty() && editText.getText().toString().length() <= 0) {

                return new BodyAnswer(format.getSoftdataID(), "SOFT", false, R.string.rsb_soft_not_empty_data_check);
            }else if(format.getSoftDatatype() != null && format.getSoftDatatype().equals("Alphabet") && (!editText.getText().toString().matches("^(?=.*[A-Za-z])[A-Za-z ]*$")) ){

                return new BodyAnswer(format.getSoftdataTypeID(), "SOFT", false, R.string.rsb_soft_data_type_data_check, format.getSoftDatatype());
            }else if(format.getSoftDatatype() != null && format.getSoftDatatype().equals("Alphanumeric") && (!editText.getText().toString().matches("^(?=.*[A-Za-z0-9])[A-Za-z0-9 ]*$")) ){

                return new BodyAnswer(format.getSoftdataTypeID(), "SOFT", false, R.string.rsb_soft_data_type_data_check, format.getSoftDatatype());
            }else if(format.getSoftDatatype() != null && format.getSoftDatatype().equals("Numeric") && (!editText.getText().toString().matches("[+-]?[0-9]+")) ){

                return new BodyAnswer(format.getSoftdataTypeID(), "SOFT", false, R.string.rsb_soft_data_type_data_check, format.getSoftDatatype());
            }else if(format.getSoftDatatype() != null && format.getSoftDatatype().equals("NOT_BLANK") && editText.getText().toString().trim().length() <= 0){

                return new BodyAnswer(format.getSoftdataTypeID(), "SOFT", false, R.string.rsb_soft_not_empty_data_check, format.getSoftDatatype());
            }

        } else {
            // Without configured checks, only the length limit and the format's own test apply.
            if (format.getMaximumLength() < editText.getText().length()) {

                return new BodyAnswer(false, R.string.TEXT_ANSWER_EXCEEDING_MAX_LENGTH_ACTIVITY_ALERT_MESSAGE, String.valueOf(format.getMaximumLength()));

            } else if (!format.isAnswerValid(editText.getText().toString())) {
                return BodyAnswer.INVALID;
            }
        }
        // Reached only when no check failed. The step counts as filled only when the text is
        // non-empty, so an empty but valid answer leaves it unfilled.
        step.setDataFilled(editText.getText().toString().length() > 0);
        return BodyAnswer.VALID;
    }
}
