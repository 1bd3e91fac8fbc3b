/*
 * Question body for a DateAnswerFormat: a read-only text field that opens
 * SingleDateAndTimePickerDialog when tapped. The picked Date is held in selected, which the
 * constructor seeds from an earlier result. The field shows it in a format chosen by the answer
 * style, and getStepResult writes it back into the StepResult. The answer is invalid until
 * something is picked; after that, the format's own check decides.
 */
package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydalio.android.Sydalio;

import java.text.DateFormat;
import java.util.Date;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.DateAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.dialog.SingleDateAndTimePickerDialog;
import org.talberia.backbone.utils.FormatHelper;

/**
 * Question body of a date, date and time, or time of day question (DateAnswerFormat): a field
 * that opens the date and time picker. The answer is the picked moment in milliseconds; a time of
 * day is also kept as text in the question's clock format under "time".
 */
public class DateQuestionBody implements StepBody {
    private QuestionStep step;
    private StepResult<Long> result;
    private DateAnswerFormat format;
    private EditText editText;
    /**
     * This is the picked moment, or null when nothing has been picked or the step was skipped.
     * Both the stored result and the shown text are derived from it.
     */
    private Date selected;

    public DateQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        this.format = (DateAnswerFormat) this.step.getAnswerFormat();
        // A saved result is milliseconds since the epoch, so it is turned back into a Date to show
        // in the field and to seed the picker.
        if (this.result.getResult() != null) {
            selected = new Date(this.result.getResult());
        }
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.rsb_item_edit_text_compact, parent, false);
        view.findViewById(R.id.label).setVisibility(View.GONE);
        editText = (EditText) view.findViewById(R.id.value);
        // The field is not focusable, so a tap opens the picker instead of the keyboard; its text
        // changes only through showSelected.
        editText.setFocusable(false);
        editText.setClickable(true);
        Sydalio.setHint(editText, R.string.rsb_hint_step_body_date);
        showSelected();
        // The style picks the picker's wheels: Date shows only the date wheels, TimeOfDay shows
        // only hours and minutes, and any other style shows both.
        boolean withDate = format.getStyle() != AnswerFormat.DateAnswerStyle.TimeOfDay;
        boolean withTime = format.getStyle() != AnswerFormat.DateAnswerStyle.Date;
        editText.setOnClickListener(v -> new SingleDateAndTimePickerDialog.Builder(inflater.getContext())
                .displayDays(withDate)
                .displayDaysOfMonth(withDate)
                .displayMonth(withDate)
                .displayYears(withDate)
                .displayHours(withTime)
                .displayMinutes(withTime)
                .displayListener(picker -> {
                    if (format.getMaximumDate() != null) {
                        picker.setMaxDate(format.getMaximumDate());
                    }
                    // The picker's starting date is the current answer if there is one, else the
                    // format's default date, else the current time.
                    picker.setDefaultDate(selected != null ? selected : format.getDefaultDate() != null ? format.getDefaultDate() : new Date());
                })
                .listener(date -> {
                    selected = date;
                    showSelected();
                })
                .display());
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

    /**
     * When selected is null this does nothing, so the hint stays. Otherwise Date style uses the
     * medium date format, TimeOfDay uses the question's clock, and any other style uses a medium
     * date with a short time.
     */
    private void showSelected() {
        if (selected == null) {
            return;
        }
        DateFormat shown;
        if (format.getStyle() == AnswerFormat.DateAnswerStyle.Date) {
            shown = DateFormat.getDateInstance(DateFormat.MEDIUM);
        } else if (format.getStyle() == AnswerFormat.DateAnswerStyle.TimeOfDay) {
            shown = timeFormat();
        } else {
            shown = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        }
        Sydalio.setText(editText, shown.format(selected));
    }

    /**
     * The question's clock: "24" hours or else 12 hours with AM/PM.
     */
    private DateFormat timeFormat() {
        // Any value other than "24", including null, gives the 12-hour format.
        return "24".equals(format.getTimeFormat()) ? FormatHelper.TIME_FORMAT_24_HOURS : FormatHelper.TIME_FORMAT_12_HOURS;
    }

    @Override
    public View getBodyView(int viewType, Object[] objects, LayoutInflater inflater, ViewGroup parent) {
        return StepBodyViewHelper.getBodyView(this, viewType, objects, inflater, parent);
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        if (skipped) {
            // A skipped step clears the picked date, so the stored milliseconds and the "time"
            // entry both become null.
            selected = null;
        }
        result.setResult(selected == null ? null : selected.getTime());
        // For TimeOfDay, the same moment is also stored as text under "time" in the question's
        // clock format, alongside the milliseconds.
        if (format.getStyle() == AnswerFormat.DateAnswerStyle.TimeOfDay) {
            ((StepResult) result).setResultForIdentifier("time", selected == null ? null : timeFormat().format(selected));
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        if (selected == null) {
            return BodyAnswer.INVALID;
        }
        return format.validateAnswer(selected);
    }
}
