/*
 * Question body for an IntegerAnswerFormat. getBodyView builds a signed whole-number field, filled
 * with any earlier answer, and the other methods read it back. getStepResult parses the text into
 * a Long, while getBodyAnswerState hands the raw text to the format's check. getBodyView must
 * therefore come first.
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

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.IntegerAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.TextUtils;

/**
 * Question body with a number field for a QuestionStep whose answer format is an
 * IntegerAnswerFormat. The answer is kept in a StepResult<Long>; the format checks it.
 */
public class IntegerQuestionBody implements StepBody {
    private QuestionStep step;
    private StepResult<Long> result;
    private IntegerAnswerFormat format;
    private EditText editText;

    public IntegerQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        this.format = (IntegerAnswerFormat) this.step.getAnswerFormat();
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.rsb_item_edit_text_compact, parent, false);
        editText = (EditText) view.findViewById(R.id.value);
        // A step placeholder wins over the minimum-to-maximum hint from the format; with neither,
        // there is no hint.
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
        // The field is signed but has no decimal flag, so the keyboard offers a minus sign but no
        // point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // A limit above 0 caps how many characters can be typed. With a limit of 3, "-12" fits but
        // "-123" does not.
        if (format.getTextLimit() > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(format.getTextLimit())});
        }
        if (result.getResult() != null) {
            Sydalio.setText(editText, String.valueOf(result.getResult()));
        }
        Resources resources = parent.getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(params);
        // While PinCodeActivity.isDisableQuestion is set, the field is disabled but still shows
        // the earlier answer.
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
        // Empty text and skipped steps both store null.
        if (skipped || TextUtils.isEmpty(text)) {
            result.setResult(null);
        } else {
            try {
                result.setResult(Long.valueOf(text));
            } catch (NumberFormatException notWhole) {
                result.setResult(null);
            }
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        // The format decides validity on the raw text, apart from whether getStepResult could
        // parse it.
        return format.validateAnswer(editText.getText().toString());
    }
}
