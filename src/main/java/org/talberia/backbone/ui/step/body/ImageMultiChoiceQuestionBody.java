/*
 * Shows an image question as a grid where any number of images can be picked. The picked option
 * values are kept in a set and returned as an array result. The constructor seeds the set from an
 * earlier result and reads the step's NOT_BLANK data checks into hard and soft flags. Building the
 * default view creates the grid and a label that lists the picked positions. Each image's click
 * listener toggles set membership, shading and the label, using one StringBuilder shared with the
 * view builder. getBodyAnswerState and getStepResult only read the set, so they work whether or
 * not a view was built.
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
 * Comparing {@link ChoiceQuestionBody}, this is to support select multiple images.
 */
@SuppressWarnings("unchecked")
public class ImageMultiChoiceQuestionBody <T> implements StepBody
{
    /**
     * Either the result passed in or a fresh one for the step; getStepResult writes into this same
     * object and returns it.
     */
    private StepResult<T[]> result;

    private QuestionStep step;
    private ImageAnswerFormat format;
    private Option<T>[] options;

    /**
     * Values of the picked options; as a HashSet it ignores duplicates and keeps no order, so the
     * array stored in the result has no defined order.
     */
    private Set<T> currentSelected;

    boolean isMessageEnabled = false;
    String showMassage;
    List<DataEditChecks> dataEditChecks;
    boolean dataconfigurecheck,isPopUpDisplay = false;


    /**
     * Each flag is true only when a NOT_BLANK check of that level was found with an empty value;
     * getBodyAnswerState uses them to choose the error for an empty selection.
     */
    private boolean softNotempty = false,hardNotempty = false;
    /**
     * Created by initViewDefault and replaced on each new view build; handleOptionClick updates it
     * only when it is non-null.
     */
    private TextView tvTapToSelect;
    String softId,hardId;


    /**
     * The casts need a QuestionStep whose answer format is an ImageAnswerFormat, and any other
     * type throws ClassCastException. A null result is replaced by a new StepResult for this step.
     */
    public ImageMultiChoiceQuestionBody(Step step, StepResult result)
    {
        this.step = (QuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
        this.format = (ImageAnswerFormat) this.step.getAnswerFormat();
        this.options = format.getOptions();
        this.currentSelected = new HashSet<>();
        T[] oldResult = this.result.getResult();
        if (oldResult != null){
            // Restores an earlier answer so that a reopened step shows the same images shaded.
            currentSelected.addAll(Arrays.asList(oldResult));
        }
        if(this.step.isMessageEnabled()){
            this.isMessageEnabled = this.step.isMessageEnabled();
            this.showMassage = step.getAddMessage();
        }

        dataEditChecks = this.step.getDataEditChecks();
        dataconfigurecheck = this.step.isDataconfigurecheck();
        // When several checks share a level, the later one in the list overwrites the flag and id
        // set by the earlier one. dataEditChecks must be non-null whenever dataconfigurecheck is
        // true.
        if(dataconfigurecheck){
            for (DataEditChecks dataEditCheck : dataEditChecks){
                if(dataEditCheck.check.equalsIgnoreCase("HARD")&& !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")){
                    // The flag becomes true only if the check's value is empty, so a HARD
                    // NOT_BLANK check with a non-empty value leaves it false.
                    hardNotempty=     dataEditCheck.value.isEmpty();
                    hardId= dataEditCheck.id;
                }
                if(dataEditCheck.check.equalsIgnoreCase("SOFT")&& !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")){
                    softNotempty=     dataEditCheck.value.isEmpty();
                    softId= dataEditCheck.id;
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

  // Only an empty selection can fail. Without data checks it is always invalid. With them, the
  // hard check is tested before the soft one, and if neither flag is set the empty selection
  // passes as valid.
  if (currentSelected.isEmpty()) {
      if (!dataconfigurecheck) {
          return new BodyAnswer(false, R.string.rsb_invalid_answer_image_choice);

      } else if (hardNotempty) {

          return new BodyAnswer(hardId, "HARD", false, R.string.rsb_hard_not_empty_data_check);

      } else if (softNotempty) {
          return new BodyAnswer(softId, "SOFT", false, R.string.rsb_soft_not_empty_data_check);
      }
  }
        return BodyAnswer.VALID;
    }

    @Override
    public StepResult getStepResult(boolean skipped)
    {
        if (skipped)
        {
            // Clearing also drops the selection held in memory, so a skipped step yields an empty
            // array rather than null.
            currentSelected.clear();

        }

        // toArray returns Object[], and the unchecked cast to T[] compiles only through erasure,
        // so the stored array's runtime type is Object[].
        result.setResult((T[]) currentSelected.toArray());
        return result;
    }


    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent)
    {
        // The body fills the parent's width, with side margins taken from the rsb_margin
        // dimensions.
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
            // Only VIEW_TYPE_DEFAULT and VIEW_TYPE_COMPACT are supported.
            default: throw new IllegalArgumentException("Invalid View Type");
        }
    }

    /**
     * Inserts the step title, inflated from the compact title layout, at index 0 of the default
     * view so it comes before the grid.
     */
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
        // The horizontal layout uses 2 rows of 4 columns. The vertical layout switches to one
        // column with options.length + 1 rows, the extra row holding the selection label; for
        // example, 3 options give 4 rows.
        gridLayout.setRowCount(2);
        gridLayout.setColumnCount(4);

        final int maxColumns = options.length + 1;
        if(format.getDirection() == AnswerFormat.Direction.Vertical) {
            gridLayout.setRowCount(maxColumns);
            gridLayout.setColumnCount(1);
            gridLayout.setOrientation(GridLayout.VERTICAL);
        }
        final Resources resources = parent.getResources();
        // Each image and the label are three quarters of the screen width wide.
        int width = imageWidth(parent.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 20, 15, 10);


        tvTapToSelect = new TextView(inflater.getContext());
        tvTapToSelect.setLayoutParams(params);


        // The placeholder string is formatted with an empty argument to give the text shown while
        // nothing is picked.
        Sydalio.setText(tvTapToSelect, Sydalio.getString(Sydalio.getString(resources, R.string.PLACEHOLDER_IMAGE_CHOICES), ""));
        tvTapToSelect.setGravity(Gravity.CENTER);

        // Holds the label text; the same builder is captured by every image's click listener,
        // which rebuilds it on each tap.
        final StringBuilder selectedImages = new StringBuilder();

        for (int i = 0; i < options.length; i++)
        {
            final Option option = options[i];

            ImageView imageView = (ImageView) inflater
                    .inflate(R.layout.rsb_item_image, gridLayout, false);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams.setMargins(15, 0, 15, 10);
            imageView.setLayoutParams(imageParams);
            final Drawable image;

            // A null option or a null image name falls back to the "icon" asset.
            if(option!=null && option.getImageName()!=null){
                image = ResUtils.getDrawableFromAssets(parent.getContext(),
                        option != null ? option.getImageName() : "icon");
            }else {
                image = ResUtils.getDrawableFromAssets(parent.getContext(), "icon");
            }

            // If no drawable loads, the image keeps whatever the rsb_item_image layout sets.
            if (image != null) {
                imageView.setImageDrawable(image);
            }

            // The id equals the option index, and the images are added in order before the label,
            // so getChildAt(id) here and in handleOptionClick finds this same image.
            imageView.setId(i);


            imageView.setOnClickListener(v -> handleOptionClick(gridLayout, option, resources, inflater, selectedImages, v));

            // While PinCodeActivity.isDisableQuestion is set, the images are shown but cannot be
            // tapped.
            if(PinCodeActivity.isDisableQuestion){
                imageView.setEnabled(false);
            }

            gridLayout.addView(imageView);

            // highlight options that were already selected
            if (option != null && currentSelected.contains(option.getValue()))
            {
                View child = gridLayout.getChildAt(imageView.getId());
                child.setBackgroundColor(resources.getColor(R.color.rsb_warm_gray));

                if (selectedImages.length() != 0) {
                    selectedImages.append(", ");
                }
                selectedImages.append(i + 1);

                Sydalio.setText(tvTapToSelect,selectedImages);

            }
        }
        // The label is added after every image so the images keep indexes 0 to options.length - 1.
        gridLayout.addView(tvTapToSelect);
        linearLayout.addView(gridLayout);

        return linearLayout;
    }

    /**
     * The Context must be an Activity or the cast fails. For example, a 1080-pixel-wide screen
     * gives 1080*3/4 = 810.
     */
    private int imageWidth(final Context parent) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) parent).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.widthPixels*3/4;
        return height;
    }

    /**
     * Returns 0 when the asset cannot be loaded, the drawable's own height when it is narrower
     * than three quarters of the screen, and WRAP_CONTENT otherwise.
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
     * Toggles one option: a picked value is removed and its image cleared to transparent,
     * otherwise the value is added and its image shaded.
     */
    void handleOptionClick(GridLayout gridLayout, Option option, Resources resources,
                                   LayoutInflater inflater, StringBuilder selectedImages,
                                   View v)
    {
            View child = gridLayout.getChildAt(v.getId());
            if (option != null && currentSelected.contains(option.getValue())) {
                currentSelected.remove(option.getValue());
                child.setBackgroundColor(resources.getColor(android.R.color.transparent));


            } else {
                currentSelected.add((T) option.getValue());
                child.setBackgroundColor(resources.getColor(R.color.rsb_warm_gray));

            }


           // The option's own message pops up on every tap, whether the tap picks or unpicks it.
           if (option.isMessageEnabled()){

               ViewUtils.showPopUpDialog(inflater.getContext(), option.getMessageContent()).show();
        }


        if (tvTapToSelect != null) {

            if (currentSelected.size() > 0) {
                // The label is rebuilt by scanning the options in index order, so positions appear
                // in ascending order whatever the tap order: tapping image 3 and then image 1
                // shows "1, 3".
                selectedImages.setLength(0);//clearing
                for (int i=0;i<options.length;i++){
                    Choice option1 = options[i];
                    if (currentSelected.contains(option1.getValue())) {

                        if (selectedImages.length() != 0) {
                            selectedImages.append(", ");
                        }
                        selectedImages.append(i + 1);
                    }
                }
                Sydalio.setText(tvTapToSelect,selectedImages);

            } else {
                // With nothing left picked, the label goes back to the placeholder text.
                Sydalio.setText(tvTapToSelect, Sydalio.getString(Sydalio.getString(resources, R.string.PLACEHOLDER_IMAGE_CHOICES), ""));
                selectedImages.setLength(0);
            }
        }

    }
}
