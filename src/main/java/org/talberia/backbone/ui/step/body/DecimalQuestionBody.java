/*
 * Question body for a DecimalAnswerFormat. getBodyView builds a signed decimal number field,
 * filled with any earlier answer, and the other methods read that field back. getStepResult parses
 * the text into a BigDecimal, while getBodyAnswerState passes the raw text to the format's check.
 * getBodyView must therefore run before either of them.
 */
package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.DecimalAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.TextUtils;

/**
 * Question body with a number field for a QuestionStep whose answer format is an
 * DecimalAnswerFormat. The answer is kept in a StepResult<BigDecimal>; the format checks it.
 */
public class DecimalQuestionBody implements StepBody {
    private QuestionStep step;
    private StepResult<BigDecimal> result;
    private DecimalAnswerFormat format;
    private EditText editText;

    public DecimalQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        this.format = (DecimalAnswerFormat) this.step.getAnswerFormat();
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.rsb_item_edit_text_compact, parent, false);
        editText = (EditText) view.findViewById(R.id.value);
        // A step placeholder takes priority over the hint built from the format's minimum and
        // maximum; with neither, the field has no hint.
        if (step.getPlaceholder() != null) {
            Sydalio.setHint(editText, step.getPlaceholder());
        } else if (format.isHasMinMax()) {
            Sydalio.setHint(editText, Sydalio.getString(inflater.getContext(), R.string.rsb_hint_step_body_int, format.getMinValue(), format.getMaxValue()));
        }
        // Only the compact view shows the step title in the label; other views hide the label.
        if (viewType == VIEW_TYPE_COMPACT) {
            Sydalio.setText((TextView) view.findViewById(R.id.label), step.getTitle());
        } else {
            view.findViewById(R.id.label).setVisibility(View.GONE);
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A limit of 0 or less means no length filter is applied.
        if (format.getTextLimit() > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(format.getTextLimit())});
        }
        // An earlier answer is written back as the BigDecimal's string, so 12.50 comes back as
        // "12.50" with its scale kept.
        if (result.getResult() != null) {
            Sydalio.setText(editText, String.valueOf(result.getResult()));
        }
        Resources resources = parent.getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(params);
        if (PinCodeActivity.isDisableQuestion) {
            editText.setEnabled(false);
        }
        return view;
    }

    @Override
    public View getBodyView(int viewType, Object[] objects, LayoutInflater inflater, ViewGroup parent) {
        return StepBodyViewHelper.getBodyView(this, viewType, objects, inflater, parent);
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        String text = editText.getText().toString();
        // Empty text and skipped steps both store null rather than a number.
        if (skipped || TextUtils.isEmpty(text)) {
            result.setResult(null);
        } else {
            try {
                result.setResult(new BigDecimal(text));
            } catch (NumberFormatException notANumber) {
                result.setResult(null);
            }
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        // The check uses the live text, not the parsed result, so the answer can be judged before
        // getStepResult stores anything.
        return format.validateAnswer(editText.getText().toString());
    }
}
