/*
 * Shows an image question as a grid where one image is picked at a time, storing the picked
 * option's value as the result. The constructor restores an earlier answer only if it equals some
 * option's value. It also reads NOT_BLANK data checks into soft and hard flags. The default view
 * shades the restored image. Each click listener moves the shading to the tapped image, shows the
 * picked value in the label, and may show the step's message once. getBodyAnswerState and
 * getStepResult read only currentSelected.
 */
package org.talberia.backbone.ui.step.body;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;

import java.util.List;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.ImageAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.model.Option;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.ViewUtils;

/**
 * Given a step, retrieve the answer format and return all possible options
 *
 * This assumes that the step's answer format is an ImageAnswerFormat, otherwise the constructor will fail
 * with a ClassCastException
 *
 * Refer to {@link StepBody#getBodyView(int, Object[], LayoutInflater, ViewGroup)}
 */
@SuppressWarnings("unchecked")
public class ImageSingleChoiceQuestionBody<T> implements StepBody
{
    /**
     * Either the result passed in or a fresh one for the step; getStepResult writes into this
     * object and returns it.
     */
    private StepResult<T> result;

    private QuestionStep step;
    private ImageAnswerFormat format;
    private Option<T>[] options;

    /**
     * Value of the picked option, or null when nothing is picked.
     */
    private T currentSelected;

    /**
     * isPopUpDisplay stops the step's message pop-up from being shown more than once per instance
     * of this body.
     */
    boolean isMessageEnabled,isPopUpDisplay = false;
    String showMassage;
    List<DataEditChecks> dataEditChecks;
    boolean dataconfigurecheck;

    private boolean softNotempty = false,hardNotempty = false;
    private TextView tvTapToSelect;
    String softId = "",hardId="";


    /**
     * The casts need a QuestionStep with an ImageAnswerFormat, and any other type throws
     * ClassCastException. A null result is replaced by a new StepResult.
     */
    public ImageSingleChoiceQuestionBody(Step step, StepResult result)
    {

        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        this.format = (ImageAnswerFormat) this.step.getAnswerFormat();
        this.options = format.getOptions();

        T oldResult = this.result.getResult();
        if (oldResult != null) {

            // An old result that equals no option's value leaves nothing picked; if several
            // options share that value, the last match wins.
            for (Choice option : options)
            {
                if (option.getValue().equals(oldResult)) {
                    this.currentSelected = (T) option.getValue();
                }
            }
        }
        if(this.step.isMessageEnabled()){
            this.isMessageEnabled = this.step.isMessageEnabled();
            this.showMassage = step.getAddMessage();
        }
        dataEditChecks = this.step.getDataEditChecks();
        dataconfigurecheck = this.step.isDataconfigurecheck();
        // A later check of the same level overwrites the flag and id of an earlier one.
        // dataEditChecks must be non-null when dataconfigurecheck is true.
        if(dataconfigurecheck){
            for (DataEditChecks dataEditCheck : dataEditChecks){
            if(dataEditCheck.check.equalsIgnoreCase("SOFT")&& !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")){
                // The flag becomes true only when the check's value is empty, so a SOFT NOT_BLANK
                // check with a non-empty value leaves it false.
                softNotempty=     dataEditCheck.value.isEmpty();
                softId= dataEditCheck.id;
            }
                if(dataEditCheck.check.equalsIgnoreCase("HARD")&& !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")){
                    hardNotempty=     dataEditCheck.value.isEmpty();
                    hardId = dataEditCheck.id;
                }
            }
        }
    }

    @Override
    public View getBodyView(int viewType, Object[] hackObjects, LayoutInflater inflater, ViewGroup parent)
    {
        return StepBodyViewHelper.getBodyView(this, viewType, hackObjects, inflater, parent);
    }

    @Override
    public BodyAnswer getBodyAnswerState()
    {
        // With nothing picked, no data checks means invalid. Otherwise the soft check is tested
        // before the hard one, and with neither flag set the empty answer is valid.
        if (currentSelected == null) {

            if (!dataconfigurecheck) {
                return new BodyAnswer(false, R.string.rsb_invalid_answer_choice);

            } else if (softNotempty) {

                return new BodyAnswer(softId, "SOFT", false, R.string.rsb_soft_not_empty_data_check);

            } else if (hardNotempty) {
                return new BodyAnswer(hardId, "HARD", false, R.string.rsb_hard_not_empty_data_check);
            }
        }
        return BodyAnswer.VALID;
    }

    @Override
    public StepResult getStepResult(boolean skipped)
    {
        if (skipped)
        {
            // A skipped step stores null but keeps currentSelected in memory.
            result.setResult(null);
        }
        else
        {
            result.setResult(currentSelected);
        }

        return result;
    }


    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent)
    {
        View bodyView = getViewForType(viewType, inflater, parent);
        Resources resources = parent.getResources();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_right);
        bodyView.setLayoutParams(params);

        return bodyView;
    }

    private View getViewForType(int viewType, LayoutInflater inflater, ViewGroup parent)
    {
        // 0: default body, 1: compact body
        switch (viewType)
        {
            case VIEW_TYPE_DEFAULT: return initViewDefault(inflater, parent);
            case VIEW_TYPE_COMPACT: return initViewCompact(inflater, parent);
            default: throw new IllegalArgumentException("Invalid View Type");
        }
    }

    private View initViewCompact(LayoutInflater inflater, ViewGroup parent)
    {
        ViewGroup headerView = (ViewGroup) initViewDefault(inflater, parent);
        TextView compactTitle = (TextView) inflater
                .inflate(R.layout.rsb_item_text_view_title_compact, headerView, false);
        Sydalio.setText(compactTitle,step.getTitle());
        headerView.addView(compactTitle, 0);

        return headerView;
    }

    @TargetApi(14)
    private View initViewDefault(LayoutInflater inflater, ViewGroup parent)
    {
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setGravity(Gravity.CENTER);

        final GridLayout gridLayout = new GridLayout(parent.getContext());
        gridLayout.setRowCount(2);
        gridLayout.setColumnCount(4);

        // The horizontal layout uses 2 rows of 4 columns. The vertical layout uses one column with
        // one row per option plus one for the label.
        final int maxColumns = options.length + 1;
        if(format.getDirection() == AnswerFormat.Direction.Vertical) {
            gridLayout.setRowCount(maxColumns);
            gridLayout.setColumnCount(1);
            gridLayout.setOrientation(GridLayout.VERTICAL);
        }
        final Resources resources = parent.getResources();

        // Images and the label are three quarters of the screen width wide.
        int width = imageWidth(parent.getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 20, 15, 10);

        tvTapToSelect = new TextView(inflater.getContext());
        tvTapToSelect.setLayoutParams(params);
        Sydalio.setText(tvTapToSelect, Sydalio.getString(Sydalio.getString(resources, R.string.PLACEHOLDER_IMAGE_CHOICES), ""));
        tvTapToSelect.setGravity(Gravity.CENTER);

        for (int i = 0; i < options.length; i++)
        {
            final Option option = options[i];

            ImageView imageView = (ImageView) inflater
                    .inflate(R.layout.rsb_item_image, gridLayout, false);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams.setMargins(15, 0, 15, 10);
            imageView.setLayoutParams(imageParams);

            Drawable image;
            // An option without an image name, or one whose asset fails to load, keeps the image
            // set by the rsb_item_image layout.
            if(option.getImageName()!=null) {
                image = ResUtils.getDrawableFromAssets(parent.getContext(),
                        option != null ? option.getImageName() : "icon");


                if(image!=null)
                    imageView.setImageDrawable(image);
            }

            // The id equals the option index; handleOptionClick compares each child's id with the
            // tapped view's id.
            imageView.setId(i);


            imageView.setOnClickListener(v -> handleOptionClick(option, gridLayout, resources, inflater, v));
            // While PinCodeActivity.isDisableQuestion is set, the images cannot be tapped.
            if(PinCodeActivity.isDisableQuestion){
                imageView.setEnabled(false);
            }
            gridLayout.addView(imageView);

        }
        if(currentSelected!=null) {
            // The shaded image is the one whose option value equals the selected value, found by
            // its index in grid order.
            int selectedIndex = 0;
            // selectedIndex stays 0 if no option matches, but the constructor only restores values
            // that match an option.
            for (int i = 0; i < options.length; i++) {
                if (currentSelected.equals(options[i].getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
            View child = gridLayout.getChildAt(selectedIndex);
            child.setBackgroundColor(resources.getColor(R.color.rsb_warm_gray));
            // The label shows the value itself, not a position: a picked value of 2 reads "2".
            String text = String.valueOf(currentSelected);
            Sydalio.setText(tvTapToSelect,text);
        }

        // The label is added after the images so they keep indexes 0 to options.length - 1 and the
        // click loop never reaches it.
        gridLayout.addView(tvTapToSelect);

        linearLayout.addView(gridLayout);

        return linearLayout;
    }

    /**
     * The Context must be an Activity or the cast fails. For example, a 720-pixel-wide screen
     * gives 720*3/4 = 540.
     */
    private int imageWidth(final Context parent) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) parent).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.widthPixels*3/4;
        return height;
    }

    /**
     * Returns 0 when the asset cannot be loaded, the intrinsic height when the drawable is
     * narrower than three quarters of the screen, and WRAP_CONTENT otherwise.
     */
    private int imageHeight(final Context parent, Option<T> option) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) parent).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int maxWidth = displaymetrics.widthPixels*3/4;
        Drawable image = ResUtils.getDrawableFromAssets(parent, option.getImageName());
        if(image == null){
            return 0;
        }
        int width = image.getIntrinsicWidth();
        return width < maxWidth ? image.getIntrinsicHeight(): LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Always picks the tapped option, so tapping the image that is already picked keeps it picked
     * rather than clearing the choice.
     */
    void handleOptionClick(Option option, GridLayout gridLayout, Resources resources,
                                   LayoutInflater inflater, View v)
    {
        currentSelected = (T) option.getValue();

        // Walks only the first options.length children, shading the one whose id matches the
        // tapped view and clearing the rest to transparent.
        for (int i = 0; i < options.length; i++)
        {
            View child = gridLayout.getChildAt(i);

            if (child.getId() == v.getId()) {
                child.setBackgroundColor(resources.getColor(R.color.rsb_warm_gray));


            } else {
                child.setBackgroundColor(resources.getColor(android.R.color.transparent));
            }
            // Although this sits inside the loop, the flag makes the step's message appear only on
            // the first tap, once per body instance.
            if (isMessageEnabled && !isPopUpDisplay) {
                ViewUtils.showPopUpDialog(inflater.getContext(), showMassage).show();
                isPopUpDisplay = true;
            }
        }

        // currentSelected is null here only when the tapped option's value is null, in which case
        // the placeholder text comes back.
        if(currentSelected!=null) {
            String text = String.valueOf(currentSelected);
            Sydalio.setText(tvTapToSelect,text);
        }else{
            Sydalio.setText(tvTapToSelect, Sydalio.getString(Sydalio.getString(resources, R.string.PLACEHOLDER_IMAGE_CHOICES), ""));
        }

    }
}
