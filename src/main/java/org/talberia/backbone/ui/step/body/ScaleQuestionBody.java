/*
 * Builds the answer widget for a scale question step and keeps the chosen answer in one StepResult
 * that every other method reads or writes. The constructor restores any saved answer. getBodyView
 * then uses the answer format to pick one of three widgets: a scrollable row or column of number
 * boxes, a platform SeekBar in THVerticalScaleView, or an IndicatorSeekBar in ScaleVerticalView or
 * ScaleHorizontalView. It places the pointer from the saved answer or the configured default and
 * attaches listeners that write each new position back into the result. getStepResult and
 * getBodyAnswerState read that same result, and numberScaleValue links the box list to the
 * onBoxClicked callback.
 */
package org.talberia.backbone.ui.step.body;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.thread.threadexternallibraries.widget.IndicatorSeekBar;
import com.thread.threadexternallibraries.widget.OnSeekChangeListener;
import com.thread.threadexternallibraries.widget.SeekParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.ScaleAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.adapter.NumericRatingScaleAdapter;
import org.talberia.backbone.ui.views.IScaleView;
import org.talberia.backbone.ui.views.ScaleHorizontalView;
import org.talberia.backbone.ui.views.ScaleVerticalView;
import org.talberia.backbone.ui.views.THNumericRatingScaleView;
import org.talberia.backbone.ui.views.THVerticalScaleView;
import org.talberia.backbone.utils.ViewUtils;

/**
 * Also serves as the tap callback for NumericRatingScaleAdapter, so the box list reports the
 * chosen index back here.
 */
public class ScaleQuestionBody<T> implements StepBody, NumericRatingScaleAdapter.onBoxClicked {

    private QuestionStep step;
    /**
     * The values shown as boxes, filled when the numeric rating view is built; onBoxClicked
     * indexes into it, so it is null until that view exists.
     */
    ArrayList<Integer> numberScaleValue;
    private StepResult<String> result;
    private ScaleAnswerFormat format;
    /**
     * Text of the pop-up dialog shown on the first seek when the step has messages enabled.
     */
    String showMassage;
    /**
     * Static, so it is shared by every instance and recomputed from the screen width each time a
     * numeric rating view is built.
     */
    public static int numberScaleBoxSize = 22;
    boolean isMessageEnabled = false;
    /**
     * Stops the message pop-up from showing again once it has been shown, and suppresses it
     * entirely when a saved answer was restored.
     */
    boolean isPopUpDisplay = false;
    String PointerPosition = "none";

    @SuppressWarnings("unchecked")
    public ScaleQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        // A null result is replaced by a fresh StepResult for this step, so result is never null
        // afterwards.
        this.result = (result != null) ? result : new StepResult<>(step);
        this.format = (ScaleAnswerFormat) this.step.getAnswerFormat();
        // The "answer" entry is the key setProgress writes, so a value chosen earlier is copied
        // back into the main result here.
        String savedAnswer = this.result.getResults().get("answer");
        if (savedAnswer != null) {
            this.result.setResult(savedAnswer);
            isPopUpDisplay = true;
        }

        // The message text is fetched only when the step enables messages; otherwise showMassage
        // stays null and isMessageEnabled false.
        if (this.step.isMessageEnabled()) {
            isMessageEnabled = this.step.isMessageEnabled();
            showMassage = step.getAddMessage();
        }

    }


    /////////////////////////////////////////////////////////
    //                                                     //
    //                  StepBody Methods                   //
    //                                                     //
    /////////////////////////////////////////////////////////

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        // Builds the widget first, then gives it full width, content height and left and right
        // margins taken from the rsb margin dimensions.
        View view = getViewForType(viewType, inflater, parent);

        Resources res = parent.getResources();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_left);
        layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    public View getBodyView(int viewType, Object[] objects, LayoutInflater inflater, ViewGroup parent) {
        // The variant that takes extra objects passes this body to the shared helper instead of
        // building the view here.
        return StepBodyViewHelper.getBodyView(this, viewType, objects, inflater, parent);
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // A skipped step stores an empty answer; otherwise the same result object the listeners
        // keep updating is returned.
        if (skipped) {
            result.setResult("");
        }

        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        // Validity is decided by the answer format, based on the current answer string.
        return format.validateAnswer(result.getResult());
    }

    private View getViewForType(int viewType, LayoutInflater inflater, ViewGroup parent) {
        // Only the default and compact view types are accepted; any other value throws
        // IllegalArgumentException.
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                return initViewDefault(inflater, parent);

            case VIEW_TYPE_COMPACT:
                return initViewCompact(inflater, parent);

            default:
                throw new IllegalArgumentException("Invalid View Type");
        }
    }

    private View initViewDefault(LayoutInflater inflater, ViewGroup parent) {
        View view = getViewType(parent.getContext(), inflater);

        return view;
    }

    private View getViewType(Context context, LayoutInflater inflater) {

        View view;
        // Numeric rating scales always use the box list, in a column for Vertical and a row for
        // any other direction. Other scales use THVerticalScaleView only when Vertical, scale-type
        // and VAS all hold, ScaleVerticalView for the remaining Vertical cases, and
        // ScaleHorizontalView for every other direction.
        if (format.isNumericRatingScale()) {
            switch (format.getDirection()) {
                case Vertical:
                    view = thNumericRatingScaleView(context, null, true);
                    break;

                case Horizontal:
                    view = thNumericRatingScaleView(context, null, false);
                    break;

                default:
                    view = thNumericRatingScaleView(context, null, false);
                    break;
            }
        } else {
            switch (format.getDirection()) {
                case Vertical:
                    if (isscaleType() == true && isVASType() == true) {
                        view = thScaleVertical(context, null);
                    } else {
                        view = new ScaleVerticalView(
                                context, null, inflater, isVASType(), format.isNewLayout());
                        // Only the IScaleView widgets go through initView; the two TH views set up
                        // their own values and listeners while they are built.
                        initView(context, (IScaleView) view);
                    }
                    break;

                default:
                    view = new ScaleHorizontalView(
                            context, null, inflater, format.isNewLayout());
                    initView(context, (IScaleView) view);
            }

        }

        return view;
    }

    private View initViewCompact(LayoutInflater inflater, ViewGroup parent) {
        // Compact mode is the default widget with a title inserted above it, so the default widget
        // must be a ViewGroup for this cast.
        ViewGroup view = (ViewGroup) initViewDefault(inflater, parent);

        // Inflated with attachToRoot false so that addView can place the title at index 0, above
        // the scale.
        TextView textView = (TextView) inflater.inflate(R.layout.rsb_item_text_view_title_compact,
                view,
                false);
        Sydalio.setText(textView, step.getTitle());
        view.addView(textView, 0);

        return view;
    }

    private void initView(Context context, IScaleView view) {
        // Scales of type CustomScale with labels use one bar position per label; every other scale
        // uses the numeric range.
        if (isCustomScale() && hasLabels()) {
            setCustomScaleProperties(context, view);
        } else {
            setNumberScaleProperties(context, view);
        }
        // PinCodeActivity.isDisableQuestion is a static flag read at build time, and the bar stays
        // disabled for this view.
        if (PinCodeActivity.isDisableQuestion) {
            view.getSeekBar().setEnabled(false);
        }
        // The listener is attached after the initial position is set, so it is not yet in place
        // while that setup runs.
        setSeekListener(view, context);
    }

    private void setNumberScaleProperties(Context context, IScaleView view) {
        int maxValue = format.getMaxValue();
        int minValue = format.getMinValue();
        int intervals = format.getIntervals();
        String[] labels = format.getLabels();
        String result = this.result.getResult();
        String minLabel, maxLabel;
        // Label precedence: VAS scales use the min and max labels, with null read as empty.
        // Otherwise a labels array of two or more entries supplies its first and last entries,
        // then both min and max labels are used when both are non-empty, and anything else leaves
        // both blank.
        if (isVASType()) {
            minLabel = format.getMinLabel() == null ? "" : format.getMinLabel();
            maxLabel = format.getMaxLabel() == null ? "" : format.getMaxLabel();
        } else if (labels != null && labels.length > 1) {
            minLabel = labels[0];
            maxLabel = labels[labels.length - 1];
        } else if (!isEmpty(format.getMinLabel()) && !isEmpty(format.getMaxLabel())) {
            minLabel = format.getMinLabel();
            maxLabel = format.getMaxLabel();
        } else {
            minLabel = "";
            maxLabel = "";
        }

        int selectedIndex;
        int optionsCount;


        // An interval of 1 makes a two-position bar, 0 and 1, whose ends stand for the minimum and
        // maximum values through the getProgress pair.
        if (intervals == 1) {
            minValue = 0;
            maxValue = 1;
            optionsCount = 2;
        } else {
            // Otherwise there is one option per integer when intervals is 0 or does not divide the
            // range, and intervals plus one options when it does. For example, min 0 and max 10
            // give 6 options with intervals 5, and 11 options with intervals 3, because 10 % 3 is
            // 1.
            optionsCount = intervals == 0 || (maxValue - minValue) % intervals != 0 ? maxValue - minValue : intervals;
            optionsCount++;
        }
        view.setIntervals(minValue, maxValue, optionsCount);
        view.getSeekBar().setProgress(minValue);
        view.setMinMaxLabels(minLabel, maxLabel);
        if (format.getHideScale()) {
            setProgressTextVisibility(view, View.GONE);
            view.getSeekBar().tickMarksColor(0);
        } else {
            setProgressTextVisibility(view, View.VISIBLE);
            // The displayed end values come from the format, not the 0 and 1 bar range used when
            // the interval is 1.
            view.setMinMaxValues(String.valueOf(format.getMinValue()), String.valueOf(format.getMaxValue()));
            view.getSeekBar().tickMarksColor(context.getResources().getColor(R.color.rsb_tick_mark_color_hide));
        }

        if (!TextUtils.isEmpty(this.result.getResult())) {
            // The circle thumb is applied only when an answer already exists; otherwise the seek
            // listeners apply it on first touch.
            view.getSeekBar().setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.rsb_seek_bar_circle));
        }

        // Matching uses contains, so any default text holding "max" or "min" selects that end, and
        // "max" is checked first. Other texts leave the bar at minValue.
        if (format.getDefaultPointerPosition() != null) {
            if (format.getDefaultPointerPosition().contains("max")) {
                view.getSeekBar().setProgress(maxValue);
            } else if (format.getDefaultPointerPosition().contains("min")) {
                view.getSeekBar().setProgress(minValue);
            }
        }

        if (format.getIntervals() == 1) {
            // Here the saved answer is mapped to a bar position: 0 if it equals the minimum value,
            // otherwise 1.
            if (!TextUtils.isEmpty(result)) {
                selectedIndex = getProgress(result);
                view.getSeekBar().setProgress(selectedIndex);
                setProgressText(view, result);
            }

            selectedIndex = view.getSeekBar().getProgress();
            // With a default pointer set, the bar position is turned back into the min or max
            // value and stored, so an answer exists before any touch.
            if (format.getDefaultPointerPosition() != null) {
                this.result.setResult(getProgress(selectedIndex));
            }

        } else {

            if (!TextUtils.isEmpty(result)) {
                // The saved answer is used directly as the bar position, so it must be an integer
                // string or parseInt throws NumberFormatException.
                selectedIndex = Integer.parseInt(result);
                view.getSeekBar().setProgress(selectedIndex);
                setProgressText(view, result);
            }


            if (format.getDefaultPointerPosition() != null) {
                // Any non-null default pointer position stores the bar's current progress as the
                // answer, including texts that matched neither "max" nor "min" above.
                this.result.setResult(String.valueOf(view.getSeekBar().getProgress()));
            }

        }
        if (isVASType()) {
            view.setVisibilty(minLabel, maxLabel);
        }

    }

    /**
     * Maps a stored answer to a two-position bar index: the minimum value's string gives 0 and
     * anything else gives 1. With min 1 and max 5, "1" gives 0 while "5" and "3" both give 1.
     */
    private int getProgress(String result) {

        if (!String.valueOf(format.getMinValue()).equals(result)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The inverse of the method above: index 0 gives the minimum value and any other index gives
     * the maximum. With min 1 and max 5, index 1 gives "5".
     */
    private String getProgress(int selectedIndex) {
        if (selectedIndex == 0) {
            selectedIndex = format.getMinValue();
        } else {
            selectedIndex = format.getMaxValue();
        }
        return String.valueOf(selectedIndex);


    }

    private void setCustomScaleProperties(Context context, IScaleView view) {
        String[] formattedLabels;
        // Positions run from 0 to one less than the label count. Five labels give a maximum of 4
        // and a midpoint of 2, and four labels give 3 and 1, since the division truncates.
        int maxValue = format.getLabels().length - 1;
        int minValue = 0;
        int midValue = (minValue + maxValue) / 2;

        // Formatted labels are preferred for display when present and non-empty; otherwise the
        // plain labels are shown.
        if (format.getFormattedLabels() != null && format.getFormattedLabels().length > 0) {
            formattedLabels = format.getFormattedLabels();
        } else {
            formattedLabels = format.getLabels();
        }
        String minLabel = formattedLabels[0];
        String maxLabel = formattedLabels[maxValue];
        String stepResult = result.getResult();

        int labelCount = maxValue - minValue + 1;
        int selectedIndex;

        // The bar starts at 0 with an interval of 1, one step per label.
        view.setIntervals(minValue, maxValue, labelCount);

        view.setMinMaxLabels(minLabel, maxLabel);

        // Vertical bars receive the whole display label list so that each position can be
        // labelled.
        if (format.getDirection() == AnswerFormat.Direction.Vertical) {
            ArrayList<String> labelsResultUptoLastOne = new ArrayList<>(Arrays.asList(formattedLabels));

            view.setIntervalLabels(labelsResultUptoLastOne);
        }

        if (!TextUtils.isEmpty(this.result.getResult())) {
            view.getSeekBar().setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.rsb_seek_bar_circle));

        }

        if (format.getDefaultPointerPosition() != null) {
            // "none" is checked first and puts the pointer at 0 without text. left or bottom
            // selects the first label, right or top the last, and middle the midpoint, each with
            // its label shown.
            if (format.getDefaultPointerPosition().contains("none")) {
                view.getSeekBar().setProgress(0);
            } else if (format.getDefaultPointerPosition().contains("left") || format.getDefaultPointerPosition().contains("bottom")) {
                view.getSeekBar().setProgress(0);
                setProgressText(view, formattedLabels[0]);
            } else if (format.getDefaultPointerPosition().contains("right") || format.getDefaultPointerPosition().contains("top")) {
                view.getSeekBar().setProgress(maxValue);
                setProgressText(view, formattedLabels[maxValue]);
            } else if (format.getDefaultPointerPosition().contains("middle")) {
                view.getSeekBar().setProgress(midValue);
                setProgressText(view, formattedLabels[midValue]);
            }
        }


        // A saved answer overrides the default pointer. It is matched against the label clone when
        // formatted labels exist and against the display labels otherwise, and the matching
        // display label is shown.
        if (!TextUtils.isEmpty(stepResult)) {
            if (format.getFormattedLabels() != null && format.getFormattedLabels().length > 0) {
                selectedIndex = getIndexByLabel(stepResult, format.getLabelClone());

                String[] labelsClone = format.getFormattedLabels();
                view.getSeekBar().setProgress(selectedIndex);
                setProgressText(view, labelsClone[selectedIndex]);

            } else {
                selectedIndex = getIndexByLabel(stepResult, formattedLabels);
                view.getSeekBar().setProgress(selectedIndex);
                setProgressText(view, formattedLabels[selectedIndex]);
            }
        }

        String[] labels = format.getLabels();

        // This runs last and matches the saved answer against the plain labels, so its index
        // becomes the final bar position while the progress text set above is kept.
        if (!TextUtils.isEmpty(this.result.getResult())) {
            view.getSeekBar().setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.rsb_seek_bar_circle));
            selectedIndex = getIndexByLabel(stepResult, labels);
            view.getSeekBar().setProgress(selectedIndex);
        }


    }

    private void setProgressText(IScaleView view, String text) {
        // ScaleVerticalView sets its own text. Other views get the text parsed as HTML in their
        // progress TextView, and nothing happens when they have none.
        if (view instanceof ScaleVerticalView) {
            view.setProgressText(text);
        } else {
            TextView progressText = view.getProgressText();
            if (progressText != null) {
                Sydalio.setText(progressText, Html.fromHtml(text));
            }
        }
    }

    private void setProgressTextVisibility(IScaleView view, int visibilty) {
        // Follows the same split as setProgressText, so views without a progress TextView are left
        // unchanged.
        if (view instanceof ScaleVerticalView) {
            view.setProgressTextVisibility(visibilty);
        } else {
            View progressText = view.getProgressText();
            if (progressText != null) {
                progressText.setVisibility(visibilty);
            }
        }
    }

    private int getIndexByLabel(String stepResult, String[] labels) {
        // A case-insensitive linear search that returns the first match. With labels
        // {"Low","High"}, "high" gives 1 while "mid" or null gives 0, so unmatched answers land on
        // the first position.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equalsIgnoreCase(stepResult)) {
                return i;
            }
        }

        return 0;
    }

    private void setSeekListener(IScaleView scaleView, Context context) {

        // Dragging and a new touch both show the circle thumb and record the position as the
        // answer. onStopTrackingTouch does nothing, because the value is already stored while
        // seeking.
        scaleView.getSeekBar().setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                scaleView.getSeekBar().setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.rsb_seek_bar_circle));
                // The message pop-up appears on the first seek only when messages are enabled and
                // no pop-up was shown or answer restored before.
                if (isMessageEnabled) {
                    if (!isPopUpDisplay) {
                        ViewUtils.showPopUpDialog(context, showMassage).show();
                        isPopUpDisplay = true;
                    }
                }
                setProgress(scaleView, seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                scaleView.getSeekBar().setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.rsb_seek_bar_circle));
                setProgress(scaleView, seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * The index must fit the label arrays; the label bar spans 0 to the label count minus one,
     * which keeps it in range when all label arrays have the same length.
     */
    private void setProgress(IScaleView view, int index) {
        String result;

        if (isCustomScale() && hasLabels()) {
            // For label scales, the stored answer is the HTML-stripped text of the matching clone
            // label, with newlines removed for formatted labels, while the shown text comes from
            // the display labels.
            if (format.getFormattedLabels() != null && format.getFormattedLabels().length > 0) {
                setProgressText(view, format.getFormattedLabels()[index]);
                result = Html.fromHtml(format.getFormattedLabelClone()[index]).toString().replaceAll("\n", "");
            } else {
                setProgressText(view, format.getLabels()[index]);
                result = Html.fromHtml(format.getLabelClone()[index]).toString();
            }
        } else {
            // On numeric bars the progress is the value itself, so a pointer at 7 stores "7". A
            // two-position bar instead stores the min or max value.
            result = String.valueOf(index);
            if (format.getIntervals() == 1) {
                result = getProgress(index);
            }
            setProgressText(view, result);
        }

        // A new map replaces all result entries. The "answer" key is the one the constructor
        // restores from, and the display copy has newlines removed and is trimmed.
        Map<String, String> results = new HashMap<>();
        results.put("display_answer_text", result.replaceAll("\n", "").trim());
        results.put("answer", result);
        this.result.setResults(results);

    }

    private boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static int getScreenWidth() {
        // Reads the system display width in pixels, independent of any Context; the box sizing
        // below depends on it.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    /////////////////////////////////////////////////////////
    //                                                     //
    //                    Type Checking                    //
    //                                                     //
    /////////////////////////////////////////////////////////

    private boolean hasLabels() {
        // True only when the labels array is non-null and holds at least one entry.
        return format.getLabels() != null && format.getLabels().length > 0;
    }

    private boolean isCustomScale() {
        // Compared case-insensitively with the format's type string.
        return "CustomScale".equalsIgnoreCase(format.getType());
    }

    private boolean isscaleType() {
        if (format.isIsscaleType()) {
            return true;
        }
        return false;
    }

    private boolean isSubtype() {
        return format.getSubType() != null;
    }

    private boolean isVASType() {
        // VAS is chosen by the scale display type, not by the format type.
        return "VAS".equalsIgnoreCase(format.getScaleDisplayType());
    }

    private boolean isNumberScale() {
        return "NumberScale".equalsIgnoreCase(format.getType());
    }

    /**
     * Produces intervals plus one evenly spaced values from min to max when the range divides
     * evenly by the interval count, and an empty list otherwise. With min 0, max 10 and interval
     * 5, the step is 2, giving 0, 2, 4, 6, 8, 10. An interval of 0 makes the modulo throw
     * ArithmeticException.
     */
    List<Integer> getNumbers() {
        int start = format.getMinValue();
        int end = format.getMaxValue();
        int interval = format.getIntervals();
        List<Integer> numbersList = new ArrayList<>();
        if ((end - start) % interval == 0) {
            int increments = (end - start) / interval;
            for (int index = 0; index <= interval; index++) {
                int value = index * increments + start;
                numbersList.add(value);
            }
        }
        return numbersList;
    }

    @Override
    public void onBoxClicked(int i) {
        // Tapping a box stores its value only through setResult, leaving the results map
        // unchanged. Taps are ignored while questions are disabled.
        if (!PinCodeActivity.isDisableQuestion) {
            this.result.setResult(String.valueOf(numberScaleValue.get(i)));
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private View thNumericRatingScaleView(Context context, AttributeSet attrs, boolean isVertical) {
        // On a 1080-pixel-wide screen this gives 1080/14 - 20 = 57, and the box size set below
        // becomes 20 + 57 * 2 = 134.
        numberScaleBoxSize = ((getScreenWidth() / 14)) - 20;
        numberScaleValue = new ArrayList<>();
        THNumericRatingScaleView view = new THNumericRatingScaleView(context, attrs);
        RecyclerView boxes = view.getBoxes();
        numberScaleValue = (ArrayList<Integer>) getNumbers();

        int position = -1;

        // A saved answer is parsed and looked up among the box values, and indexOf returns -1 when
        // it is absent, so nothing is selected. With no saved answer, a default value above 0 is
        // read as a 1-based position.
        if (this.result.getResult() != null && this.result.getResult().trim().length() > 0) {
            String savedValue = this.result.getResult();
            position = numberScaleValue.indexOf(Integer.parseInt(savedValue));

        } else if (format.getDefaultValue() > 0) {
            position = format.getDefaultValue() - 1;
        }

        // The selected value is stored as the answer before any tap, and a default value larger
        // than the box count makes get throw IndexOutOfBoundsException.
        if (position >= 0)
            this.result.setResult(String.valueOf(numberScaleValue.get(position)));

        NumericRatingScaleAdapter adapter = new NumericRatingScaleAdapter(context, numberScaleValue, position, this);

        boxes.setAdapter(adapter);
        // On each scroll, the max label shows only once the last box is visible, and the min label
        // hides once the first visible box is past index 0.
        boxes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                boolean endHasBeenReached = lastVisible + 1 >= totalItemCount;
                boolean hasBeenScrolled = firstVisiblePosition >= 1;

                if (totalItemCount > 0 && endHasBeenReached) {
                    view.showMax(true);
                } else {
                    view.showMax(false);
                }

                if (totalItemCount > 0 && hasBeenScrolled) {
                    view.showMin(false);
                } else {
                    view.showMin(true);
                }
            }
        });

        // Defining Recyclerview for Design
        int sizeNumberScale = numberScaleValue.size() * 42 + 34;
        // The row width is estimated at 42 per box plus 34. On a 1080-wide screen, 6 boxes (286)
        // reach a quarter (270) and align to start, 3 boxes (160) reach an eighth (135) and
        // centre, and 2 boxes (118) align to end.
        if (sizeNumberScale >= getScreenWidth() / 4) {
            view.setStart(view.gravityStart);
        } else if (sizeNumberScale >= getScreenWidth() / 8) {
            view.setStart(view.gravityCenter);
        } else {
            view.setStart(view.gravityEnd);
        }
        view.setBoxSize(20 + numberScaleBoxSize * 2);

        if (isVertical) {
            // The vertical list is laid out reversed, so the first value sits at the bottom; the
            // horizontal list keeps normal order.
            boxes.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));

            view.setBox(true, format.getMinLabel(), format.getMaxLabel(), step.isUseHtml());
        } else {
            boxes.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            view.setBox(false, format.getMinLabel(), format.getMaxLabel(), step.isUseHtml());
        }
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private View thScaleVertical(Context context, AttributeSet attrs) {
        // This platform SeekBar starts at 0, so its progress is the answer minus the minimum
        // value. With min 1, answer 4 sits at progress 3.
        THVerticalScaleView view = new THVerticalScaleView(context, attrs);

        if (!TextUtils.isEmpty(this.result.getResult())) {
            view.getSeekBar().setThumb(ContextCompat.getDrawable(context, R.drawable.rsb_seek_bar_circle));
        }

        if (format.getLabels() != null && format.getLabels().length > 0) {

            // With labels, the saved answer or else a 1-based default value sets the position. The
            // answer for that position is then written immediately, unlike the branch without
            // labels.
            view.setLabels(format.getLabels().length);
            view.setIntervals(format.getIntervals(), format.getMaxValue(), format.getMinValue());

            view.initMinMaxLabel(format.getMinLabel(), format.getMaxLabel(), step.isUseHtml());
            if (!TextUtils.isEmpty(this.result.getResult())) {
                view.getSeekBar().setProgress(Integer.parseInt(this.result.getResult()) - format.getMinValue());
                Sydalio.setText(view.getProgressText(), this.result.getResult());
            } else if (format.getDefaultValue() > 0) {
                view.getSeekBar().setProgress(format.getDefaultValue() - 1);
            }

            // The answer for the current bar position is written at build time, so this view always
            // has a result.
            this.result.setResult(String.valueOf(view.getSeekBar().getProgress() + format.getMinValue()));

        } else {
            // Without labels, there is one position per integer from min to max. The fallback
            // order is saved answer, then a default value above 0, then the midpoint when
            // showMidValue is set.
            view.setIntervals(format.getMaxValue() - format.getMinValue() + 1, format.getMaxValue(), format.getMinValue());
            view.initMinMaxValues(String.valueOf(format.getMinValue()), String.valueOf(format.getMaxValue()));
            view.initMinMaxLabel(format.getMinLabel(), format.getMaxLabel(), step.isUseHtml());

            if (!TextUtils.isEmpty(this.result.getResult())) {
                view.getSeekBar().setProgress(Integer.parseInt(this.result.getResult()) - format.getMinValue());
            } else if (format.getDefaultValue() > 0) {
                view.getSeekBar().setProgress(format.getDefaultValue() - 1);
            } else if (format.showMidValue()) {
                // The midpoint offset rounds up. min 0 and max 10 give 5, and min 1 and max 4 give
                // ceil(1.5) = 2, which is the value 3.
                int midVal = (int) Math.ceil((format.getMaxValue() - format.getMinValue()) / 2.0);
                view.getSeekBar().setProgress(midVal);
            }

        }

        view.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
                // The stored answer is always the offset plus the minimum. The bold number shows
                // the raw offset when intervals is positive and the full value otherwise.
                int value = pos + format.getMinValue();
                if (format.getIntervals() != 0 && format.getIntervals() > 0) {
                    String rawValue = String.valueOf(pos);
                    // Each space in the result label becomes a line break, with the number in bold
                    // on its own line. With label "Pain level", min 1, progress 3 and intervals 0,
                    // the text is "Pain<br>level<br><b>4</b> ".
                    String text = format.getResultLabel().replaceAll(" ", "<br>") + "<br>" + "<b>" + rawValue + "</b> ";
                    Sydalio.setText(view.getProgressText(), Html.fromHtml(text));
                } else {
                    String rawValue = String.valueOf(value);
                    String text = format.getResultLabel().replaceAll(" ", "<br>") + "<br>" + "<b>" + rawValue + "</b> ";
                    Sydalio.setText(view.getProgressText(), Html.fromHtml(text));
                }

                result.setResult(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                view.getSeekBar().setThumb(ContextCompat.getDrawable(context, R.drawable.rsb_seek_bar_circle));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Stops the parent from taking over a drag between press and release. The event is then
        // handed to the seek bar and true is returned, so this listener consumes it.
        view.getSeekBar().setOnTouchListener((seekBar, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow the parent to intercept touch events.
                    seekBar.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow the parent to intercept touch events.
                    seekBar.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Let the seek bar handle the event.
            seekBar.onTouchEvent(event);
            return true;
        });

        // The initial text repeats the onProgressChanged format for a saved answer, which must be
        // an integer string, and shows only the label lines when there is none.
        if (!TextUtils.isEmpty(this.result.getResult())) {
            String rawValue = String.valueOf(Integer.parseInt(this.result.getResult()));
            String text = format.getResultLabel().replaceAll(" ", "<br>") + "<br>" + "<b>" + rawValue + "</b> ";
            Sydalio.setText(view.getProgressText(), Html.fromHtml(text));
        } else {
            String text = format.getResultLabel().replaceAll(" ", "<br>");
            Sydalio.setText(view.getProgressText(), Html.fromHtml(text));
        }

        // Read once at build time, like the other disabled-question checks in this class.
        if (PinCodeActivity.isDisableQuestion) {
            view.getSeekBar().setEnabled(false);
        }

        return view;
    }
}
