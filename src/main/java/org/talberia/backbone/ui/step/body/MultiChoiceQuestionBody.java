/*
 * Shows a choice question as check boxes, keeps the selected choice values and their
 * default-language values in two sets, and writes both sets into the step result. The constructor
 * seeds the sets from an earlier result and reads the NOT_BLANK data edit checks. initViewDefault
 * builds one box per choice; the last choice, when message-enabled, adds or removes a comment
 * panel in the parent's content container. getBodyAnswerState validates the answer and, as a side
 * effect, folds the typed comment into the last choice's default value, so it must run before
 * getStepResult for the comment to reach the result.
 */
package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.jsoup.Jsoup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.ChoiceAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.StepHelper;

/**
 * Question body that shows the choices as check boxes. When the last choice has a message
 * enabled, selecting it reveals a free-text field whose content is appended to its value.
 */
public class MultiChoiceQuestionBody<T> implements StepBody {

    /**
     * The main result holds the selected values; the "displayAnswerText" identifier holds the
     * matching default-language values.
     */
    private StepResult<T[]> result;
    private QuestionStep step;
    private ChoiceAnswerFormat format;
    private Choice<T>[] choices;
    boolean ismultipleSelection;
    /**
     * Reassigned for every choice while the view is built, so after the loop these refer to the
     * panel from the last iteration, which the listeners and getBodyAnswerState read when they
     * run.
     */
    ConstraintLayout otherCheckBoxsView;
    TextInputEditText otherEditText;
    /**
     * Sets, so checking the same choice twice keeps one entry; the second set stores each selected
     * choice's defVal, not its value.
     */
    private Set<T> currentSelected;
    private Set<T> currentDefaultLangVal;
    List<DataEditChecks> dataEditChecks;
    boolean dataconfigurecheck;
    /**
     * Each flag becomes true only if a NOT_BLANK check of that strength has an empty value; with
     * several such checks, the last one decides both the flag and the id.
     */
    private boolean softNotempty=false;
    private boolean hardNotempty=false;
    private String softdataID;
    private String harddataID;
    TextInputLayout textInputLayout;
    TextView tvCharCounter;

    public MultiChoiceQuestionBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.result = (result == null) ? new StepResult<>(step) : result;
        this.format = (ChoiceAnswerFormat) this.step.getAnswerFormat();
        this.choices = format.getChoices();
        this.ismultipleSelection=format.isMultileSelection();
        this.dataEditChecks=this.step.getDataEditChecks();
        this.dataconfigurecheck=this.step.isDataconfigurecheck();
        currentSelected = new HashSet<>();
        currentDefaultLangVal = new HashSet<>();
        // Without data configuration both flags stay false, and an empty answer is handled by the
        // generic invalid-choice message instead.
        if(dataconfigurecheck){

            for (DataEditChecks dataEditCheck : dataEditChecks) {
                if (dataEditCheck.check.equalsIgnoreCase("SOFT") && !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")) {
                    softNotempty = dataEditCheck.value.isEmpty();
                    softdataID=dataEditCheck.id;
                   }

                if (dataEditCheck.check.equalsIgnoreCase("HARD") && !dataEditCheck.type.isEmpty() && dataEditCheck.type.equalsIgnoreCase("NOT_BLANK")) {
                    hardNotempty = dataEditCheck.value.isEmpty();
                    harddataID=dataEditCheck.id;
                  }
            }
        }
        // Earlier display values are restored only when earlier selected values exist, so an empty
        // answer never leaves stray default-language entries.
        T[] answer = this.result.getResult();
        T[] displayAnswerText = (T[]) this.result.getResultForIdentifier("displayAnswerText");
        if (answer != null && answer.length > 0) {
            this.currentSelected.addAll(Arrays.asList(answer));
            if(displayAnswerText!=null && displayAnswerText.length > 0){
                this.currentDefaultLangVal.addAll(Arrays.asList(displayAnswerText));
            }
        }
    }
    /**
     * Any view type other than compact or default throws IllegalArgumentException.
     */
    private View getViewForType(int viewType, LayoutInflater inflater, ViewGroup parent) {
        switch (viewType) {
            case VIEW_TYPE_COMPACT:
                return initViewCompact(inflater, parent);

            case VIEW_TYPE_DEFAULT:
                return initViewDefault(inflater, parent);

            default:
                throw new IllegalArgumentException("Invalid View Type");
        }
    }
    /**
     * Same check boxes as the default view, with the step title inserted as the first child, above
     * the boxes.
     */
    private View initViewCompact(LayoutInflater inflater, ViewGroup parent) {


        ViewGroup v = (ViewGroup) initViewDefault(inflater, parent);

        TextView title = (TextView) inflater.inflate(
                R.layout.rsb_item_text_view_title_compact, v, false);
        Sydalio.setText(title, step.getTitle());

        v.addView(title, 0);

        return v;
    }
    private View initViewDefault(LayoutInflater inflater, ViewGroup parent) {
       // The last choice is the reference for the comment panel and for the "none" rule in every
       // box's listener.
       Choice choice = choices[choices.length - 1];

       final RadioGroup radioGroup = new RadioGroup(inflater.getContext());
       // The comment panel is added to and removed from this container in the parent, not the
       // radio group.
       LinearLayout containerView = parent.findViewById(R.id.rsb_survey_content_container);

       radioGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
       radioGroup.setDividerDrawable(ContextCompat.getDrawable(parent.getContext(),
            R.drawable.rsb_divider_empty_8dp));


        for (int i = 0; i < choices.length; i++) {
            Choice currentChoice = choices[i];

            final AppCompatCheckBox checkBox = (AppCompatCheckBox) inflater.inflate(R.layout.rsb_item_checkbox,
                    radioGroup, false);

            // A fresh panel is inflated per choice; only the one added to the container is shown.
            otherCheckBoxsView = (ConstraintLayout) inflater.inflate(R.layout.rsb_item_edit_text_other_option,
                    containerView, false);
            otherEditText = otherCheckBoxsView.findViewById(R.id.textInputEditText);
            textInputLayout = otherCheckBoxsView.findViewById(R.id.textInputLayout);
             tvCharCounter = otherCheckBoxsView.findViewById(R.id.tv_char_counter);

            String characters = Sydalio.getString(parent.getContext(), R.string.characters);

            // The counter starts at 0 out of 1000, matching the LengthFilter below.
            Sydalio.setText(tvCharCounter,"0/1000" +" "+ characters);

            // Rejects ":" since it separates the choice from the typed comment
            InputFilter restrictEmoji = (source, start, end, dest, dstart, dend) -> {


                // The test is whether the inserted text is a substring of ":", so a lone colon
                // typed or pasted is dropped while longer insertions pass through unchanged.
                if (source != null && ":".contains("" + source)) {
                    return "";
                }

                return null; };

            otherEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000),restrictEmoji });

            otherEditText.addTextChangedListener(new TextWatcher() {
                                                     @Override
                                                     public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                     }

                                                     @Override
                                                     public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                     }

                                                     @Override
                                                     public void afterTextChanged(Editable editable) {
                                                         if(editable!=null){

                                                             // The maximum shown comes from the layout's counter
                                                             // setting, not from the 1000-character filter.
                                                             Sydalio.setText(tvCharCounter,editable.length()+"/"+textInputLayout.getCounterMaxLength()+" "+characters
                                                             );
                                                         }

                                                     }
                                                 });

            if (!TextUtils.isEmpty(currentChoice.getDisplayText())) {
                String content = StepHelper.replaceAlignTag(currentChoice.getDisplayText());

                // Display text is normalized with Jsoup and then rendered as HTML spans.
                Spanned span = Html.fromHtml(Jsoup.parse(content).html());
                SpannableStringBuilder spannable = new SpannableStringBuilder(span);
                String htmlValidator = "<html>\n" +
                        " <head></head>\n" +
                        " <body></body>\n" +
                        "</html>";
                // When Jsoup's normalized document has an empty head and body, the raw string is
                // shown instead of the rendered span.
                if(Jsoup.parse(content).html().equals(htmlValidator)){
                    Sydalio.setText(checkBox,trimTrailingWhitespace(content));
                }
                else{

                    Sydalio.setText(checkBox,trimTrailingWhitespace(spannable));
                }

            }
            else{
                Sydalio.setText(checkBox,currentChoice.getText());
            }

            // A static flag on the pin code screen disables every box at once.
            if(PinCodeActivity.isDisableQuestion) {

                checkBox.setEnabled(false);
            }

            // Only the last box gets a tag, and only when its choice has a message; the listeners
            // recognise it by comparing that tag with the last choice's text, ignoring case.
            if (i == choices.length - 1) {
                if (choice.isMessageEnabled) {
                    checkBox.setTag(choice.getText());
                }
            }

            // Ids equal the choice index, so they run from 0 to length minus 1, matching child
            // positions in the radio group.
            checkBox.setId(i);

            radioGroup.addView(checkBox);


            String hardCodedDefval = currentChoice.getDefVal();
            // For a restored message choice the stored text is split at the first colon:
            // "Other:fever" shows "Other" on the box and "fever" in the comment field.
            if (currentSelected.contains(currentChoice.getValue())) {
                checkBox.setChecked(true);
                    if (currentChoice.isMessageEnabled) {
                        containerView.addView(otherCheckBoxsView);
                        String[] s = currentChoice.getText().split(":");
                        Sydalio.setText(checkBox,s[0]);
                        if(s.length>1)
                            Sydalio.setText(otherEditText,s[1]);
                    }

                }
                else {

                if(currentChoice.isMessageEnabled) {
                    // Compares the set's string form, for example "[Other]", with the raw default;
                    // when they differ and the default still carries ":comment", the box, tag,
                    // text and default are cut back to the part before the colon and the field is
                    // cleared.
                    if (!currentDefaultLangVal.toString().equals(hardCodedDefval)) {
                        if (hardCodedDefval.contains(":")) {
                            String correctedDefValue = hardCodedDefval.split(":")[0];
                            Sydalio.setText(checkBox,correctedDefValue);
                            checkBox.setTag(correctedDefValue);
                            currentChoice.setText(correctedDefValue);
                            currentChoice.setDefVal(correctedDefValue);

                            otherEditText.getText().clear();
                        }
                    }
                }
            }


            checkBox.setOnCheckedChangeListener((v, isChecked) -> {
                if (isChecked) {

                    // Checking the tagged box shows the panel with the choice's message as hint.
                    // While a finger is down in the field, the parent may not intercept touches,
                    // so the field can scroll; on ACTION_UP interception is allowed again.
                    if(v.getTag()!=null && ((String)v.getTag()).equalsIgnoreCase(choice.getText())) {
                        Sydalio.setHint(otherEditText, currentChoice.messageContent);
                        otherEditText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (v.getId() == R.id.textInputEditText) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_UP:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            break;
                                    }
                                }
                                return false;
                            }
                        });
                        containerView.addView(otherCheckBoxsView);
                    }

                    // Value and default-language value are added together so the two sets stay
                    // paired.
                    currentSelected.add((T)currentChoice.getValue());
                    currentDefaultLangVal.add((T)currentChoice.getDefVal());

                    // When the last choice's text is "none", it excludes all others. With choices
                    // A, B, none and A checked, checking none unchecks A (A's listener then
                    // removes it from both sets); checking A while none is checked unchecks none.
                    if (choice.getText().equalsIgnoreCase("none")) {

                        if (currentChoice.getText().equalsIgnoreCase("none")) {
                            for (int j = 0; j < choices.length-1; j++) {
                                AppCompatCheckBox cBox = (AppCompatCheckBox)radioGroup.getChildAt(j);
                                cBox.setChecked(false);
                            }

                        }
                        else {
                            AppCompatCheckBox cBox = (AppCompatCheckBox)radioGroup.getChildAt(choices.length-1);
                            cBox.setChecked(false);
                        }

                    }



                } else {

                    if(v.getTag()!=null && ((String)v.getTag()).equalsIgnoreCase(choice.getText())) {
                        // The panel is removed only if the container has children, so unchecking
                        // never touches an empty container.
                        if( containerView.getChildCount()>0) {
                            containerView.removeView(otherCheckBoxsView);
                        }

                    }

                    currentSelected.remove(currentChoice.getValue());
                    currentDefaultLangVal.remove(currentChoice.getDefVal());
                }

            });

        }
        return radioGroup;
    }

    /**
     * Removes trailing whitespace, including line breaks that HTML rendering leaves after block
     * tags. For example, "Yes \n\n" becomes "Yes"; a string of only whitespace ends with i = -1
     * and gives an empty subsequence.
     */
    private CharSequence trimTrailingWhitespace(CharSequence source) {

        if(source == null)
            return "";
        int i = source.length();

        // loop back to the first non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        return source.subSequence(0, i+1);
    }

    @Override
    public BodyAnswer getBodyAnswerState() {

        // The comment is checked only when the last choice has a message and its default value is
        // among the selected ones; an empty field is then rejected with a prompt.
        if (currentSelected != null && !currentSelected.isEmpty()) {
            if(choices[choices.length - 1].isMessageEnabled()) {
             if (currentDefaultLangVal.contains(choices[choices.length - 1].getDefVal())) {

                     if (TextUtils.isEmpty(otherEditText.getText())) {
                         return new BodyAnswer(false,
                                 R.string.please_enter_a_comment);
                     } else {

                         // Rewrites the last choice as "default:comment". For example, with
                         // default "Other:old" and comment "new", the old suffix is cut to give
                         // "Other", then "Other:new" replaces "Other:old" in the set. Calling this
                         // again swaps the suffix rather than adding another.
                         Choice choice = choices[choices.length - 1];
                         String storedDefVal = choice.getDefVal();
                         if (choice.getDefVal().contains(":")) {
                             String[] s = choice.getDefVal().split(":");
                             choice.setDefVal(choice.getDefVal().replace(":" + s[1] + "", ""));
                             choice.setText(choice.getText().replace(":" + s[1] + "", ""));
                         }

                         String correctedDefValue = choice.getDefVal() + ":" + otherEditText.getText().toString();

                         currentDefaultLangVal.remove((T) storedDefVal);
                         choice.setText(correctedDefValue);
                         choice.setDefVal(correctedDefValue);

                         currentDefaultLangVal.add((T) choice.getDefVal());

                     }

                 }

            }

        } else {

              // With nothing selected: without data configuration the answer is invalid; otherwise
              // the HARD check wins over SOFT, and if neither flag is set an empty answer counts
              // as valid.
              if(!dataconfigurecheck)
            return new BodyAnswer(false, R.string.rsb_invalid_answer_choice);

            if(hardNotempty)
                return new BodyAnswer(harddataID,"HARD",false, R.string.rsb_hard_not_empty_data_check, new String[0]);

            if (softNotempty)
                return new BodyAnswer(softdataID,"SOFT",false, R.string.rsb_soft_not_empty_data_check, new String[0]);

        }

        return BodyAnswer.VALID;
    }

    @Override
    public View getBodyView(int viewType, Object[] viewTags, LayoutInflater inflater,
            ViewGroup parent) {
        return StepBodyViewHelper.getBodyView(this, viewType, viewTags, inflater, parent);
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // Skipping clears both sets first, so the result holds empty arrays instead of the earlier
        // selection.
        if (skipped) {
            this.currentSelected.clear();
            this.currentDefaultLangVal.clear();
            this.result.setResult((T[]) this.currentSelected.toArray());
            this.result.setResultForIdentifier("displayAnswerText",(T[]) this.currentDefaultLangVal.toArray());
        } else {
            this.result.setResult((T[]) this.currentSelected.toArray());
            this.result.setResultForIdentifier("displayAnswerText",(T[]) this.currentDefaultLangVal.toArray());
        }
        return this.result;
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        // The view from getViewForType is stretched to full width and given the library's left and
        // right margins.
        View view = getViewForType(viewType, inflater, parent);

        // Set the layout params
        Resources resources = parent.getResources();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_left);
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(layoutParams);

        return view;
    }
}
