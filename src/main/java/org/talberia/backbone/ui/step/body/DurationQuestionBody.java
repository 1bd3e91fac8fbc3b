/*
 * Question body for a DurationAnswerFormat: a digits-only text field whose hint is the format's
 * unit, filled with any earlier answer. The answer is stored as the typed text itself, not as a
 * number. The only check is that the field is not empty. getBodyView creates the field, so it must
 * run before getStepResult or getBodyAnswerState.
 */
package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.DurationAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.TextUtils;

/**
 * Question body of a duration (DurationAnswerFormat): a whole number of the format's unit. The
 * answer is kept as text in a StepResult<String>.
 */
public class DurationQuestionBody implements StepBody {
    private QuestionStep step;
    private StepResult<String> result;
    private DurationAnswerFormat format;
    private EditText editText;

    public DurationQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        this.format = (DurationAnswerFormat) this.step.getAnswerFormat();
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.rsb_item_edit_text_compact, parent, false);
        view.findViewById(R.id.label).setVisibility(View.GONE);
        editText = (EditText) view.findViewById(R.id.value);
        // TYPE_CLASS_NUMBER without the signed or decimal flags asks for a keyboard with digits
        // only, with no sign and no point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        Sydalio.setHint(editText, format.getUnit());
        // An earlier answer is put back into the field so the participant sees it; otherwise the
        // unit hint shows.
        if (!TextUtils.isEmpty(result.getResult())) {
            Sydalio.setText(editText, result.getResult());
        }
        // While PinCodeActivity.isDisableQuestion is set, the field cannot be edited, but any
        // earlier answer is still shown.
        if (PinCodeActivity.isDisableQuestion) {
            editText.setEnabled(false);
        }
        Resources resources = parent.getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public View getBodyView(int viewType, Object[] objects, LayoutInflater inflater, ViewGroup parent) {
        return StepBodyViewHelper.getBodyView(this, viewType, objects, inflater, parent);
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        String text = editText.getText().toString();
        // Skipped steps and empty fields store null. Any other text, such as "45", is stored as
        // the string "45" without parsing.
        result.setResult(skipped || TextUtils.isEmpty(text) ? null : text);
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        // Only emptiness is checked here; INVALID carries the default invalid-answer message.
        return TextUtils.isEmpty(editText.getText().toString()) ? BodyAnswer.INVALID : BodyAnswer.VALID;
    }
}
