/*
 * Builds the screen of a QuestionStep and decides what its Next, Skip and back actions hand to the
 * step callbacks. initialize sets up the text, image, help and buttons first. It then creates the
 * answer body by reflection from the step's body class and inserts the body's view at the top of
 * the content container. Next asks the body whether its answer is valid, then completes, blocks
 * with a message, or asks first for a SOFT check and records the passed check on the result. Skip
 * collects the body's result with its answer cleared, and back collects it with the answer kept.
 */
package org.talberia.backbone.ui.step.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.R;
import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;
import org.talberia.backbone.ui.views.FixedSubmitBarLayout;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.TextUtils;
import org.talberia.backbone.utils.ViewUtils;

/**
 * The screen of a QuestionStep: the question, its description and image, the body its answer
 * format names, and Next (and Skip when the step is optional). Next checks the answer: a failed
 * HARD check (or any plain invalid answer) blocks with its message; a failed SOFT check asks, and
 * continuing keeps the answer with the check recorded on the result.
 */
public class SurveyStepLayout extends FixedSubmitBarLayout
{
    private QuestionStep  questionStep;
    private StepResult    stepResult;
    private StepCallbacks callbacks;
    private StepBody      stepBody;

    public SurveyStepLayout(Context context)
    {
        super(context);
    }

    public SurveyStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SurveyStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text of HTML without its tags and line breaks; null stays null.
     */
    public static String getStringWithoutHtmlTags(String html)
    {
        if (html == null)
        {
            return null;
        }
        // Html.fromHtml turns tags such as br into line breaks, and these are then removed without
        // a space in their place. For example, "<b>Hi</b><br>there" becomes "Hithere", and trim
        // drops outer whitespace.
        return Html.fromHtml(html).toString().replace("\n", "").trim();
    }

    @Override
    public int getContentResourceId()
    {
        return R.layout.rsb_step_layout_survey;
    }

    @Override
    public void initialize(Step step, StepResult result)
    {
        // Any other step type is rejected at once, because the later methods read data that only
        // QuestionStep has.
        if (!(step instanceof QuestionStep))
        {
            throw new IllegalStateException("SurveyStepLayout only works with QuestionStep");
        }
        this.questionStep = (QuestionStep) step;
        // This may be null; it is passed as is to the body, which decides what to do with it.
        this.stepResult = result;
        initStepLayout();
        initStepBody();
    }

    @Override
    public View getLayout()
    {
        return this;
    }

    /**
     * Goes back, keeping the answer so far.
     */
    @Override
    public boolean isBackEventConsumed()
    {
        // Without a body the earlier result goes back unchanged. With a body, its answer is taken
        // without clearing, so the answer given so far is kept.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, questionStep, stepBody == null ? stepResult : stepBody.getStepResult(false));
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    private void initStepLayout()
    {
        TextView title = (TextView) findViewById(R.id.rsb_survey_title);
        TextView summary = (TextView) findViewById(R.id.rsb_survey_text);
        ImageView image = (ImageView) findViewById(R.id.rsb_survey_image);
        TextView copyright = (TextView) findViewById(R.id.rsb_copyright_text);
        TextView footer = (TextView) findViewById(R.id.rsb_footer_text);
        View helpLayout = findViewById(R.id.rsb_help_layout);
        TextView helpText = (TextView) findViewById(R.id.rsb_help_text);

        showText(title, questionStep.getTitle());
        showText(summary, questionStep.getText());

        // The image name is looked up in the app's assets, and when nothing is found the image
        // view is hidden instead of left empty.
        Drawable drawable = ResUtils.getDrawableFromAssets(getContext(), questionStep.getImage());
        if (drawable != null)
        {
            image.setImageDrawable(drawable);
            image.setVisibility(View.VISIBLE);
        }
        else
        {
            image.setVisibility(View.GONE);
        }

        showText(copyright, questionStep.getCopyrightText());
        showText(footer, questionStep.getCustomFooterText());

        // The help row is shown only for steps that require it, and its link opens a dialog with
        // the step's help information.
        if (questionStep.isHelpRequired())
        {
            helpLayout.setVisibility(View.VISIBLE);
            helpText.setOnClickListener(v -> ViewUtils.showHelpDialog(getContext(),
                    Sydalio.getString(getContext(), R.string.help), questionStep.getHelpInformation()).show());
        }
        else
        {
            helpLayout.setVisibility(View.GONE);
        }

        submitBar.setPositiveTitle(R.string.rsb_next);
        submitBar.setPositiveAction(v -> onNextClicked());
        // Only optional steps get a Skip button; for the others the negative button is removed
        // with GONE.
        if (questionStep.isOptional())
        {
            submitBar.setNegativeTitle(R.string.rsb_step_skip);
            submitBar.setNegativeAction(v -> onSkipClicked());
        }
        else
        {
            submitBar.getNegativeActionView().setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text (HTML when the step says so) or hides the view when there is none.
     */
    private void showText(TextView view, String text)
    {
        if (TextUtils.isEmpty(text))
        {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (questionStep.isUseHtml())
        {
            Sydalio.setText(view, Html.fromHtml(text));
            // LinkMovementMethod makes links in the HTML respond to taps; plain text needs no
            // movement method.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            Sydalio.setText(view, text);
        }
    }

    private void initStepBody()
    {
        Class<?> bodyClass = questionStep.getStepBodyClass();
        // A step without a body class gets no body, so stepBody stays null and Next, Skip and back
        // work from the stored result.
        if (bodyClass == null)
        {
            return;
        }
        stepBody = createStepBody(bodyClass, questionStep, stepResult);
        // The body's view is added at index 0, so it sits above anything else in the container.
        View body = stepBody.getBodyView(StepBody.VIEW_TYPE_DEFAULT, LayoutInflater.from(getContext()), this);
        if (body != null)
        {
            LinearLayout container = (LinearLayout) findViewById(R.id.rsb_survey_content_container);
            container.addView(body, 0);
        }
    }

    /**
     * Builds the body through its public (Step, StepResult) constructor, or its no-argument one
     * when it takes no input (InstructionBody).
     */
    private static StepBody createStepBody(Class<?> bodyClass, QuestionStep step, StepResult result)
    {
        try
        {
            try
            {
                // getConstructor finds only public constructors, so a body's constructors must be
                // public for either path to work.
                Constructor<?> constructor = bodyClass.getConstructor(Step.class, StepResult.class);
                return (StepBody) constructor.newInstance(step, result);
            }
            catch (NoSuchMethodException noStepConstructor)
            {
                // A NoSuchMethodException thrown here is not caught by the inner catch. Like any
                // failure inside the constructor itself, it reaches the outer catch and becomes an
                // IllegalStateException that names the body and the step.
                return (StepBody) bodyClass.getConstructor().newInstance();
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create body " + bodyClass + " for step " + step.getIdentifier(), e);
        }
    }

    private void onNextClicked()
    {
        // With no body there is nothing to check, so a null answer is treated like a valid one.
        BodyAnswer answer = stepBody == null ? null : stepBody.getBodyAnswerState();
        if (answer == null || answer.isValid())
        {
            onComplete(null);
        }
        else if ("SOFT".equals(answer.getCheck()))
        {
            // A SOFT check lets the participant go on. Continue completes with a Datacheck made of
            // the answer's id, SOFT and the message shown, while Cancel only closes the dialog and
            // leaves the participant on the step.
            String message = answer.getString(getContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            Sydalio.setMessage(builder, message);
            Sydalio.setPositiveButton(builder, Sydalio.getString(getContext(), R.string.label_continue),
                    (dialog, which) -> onComplete(new Datacheck(answer.getId(), "SOFT", message)));
            Sydalio.setNegativeButton(builder, Sydalio.getString(getContext(), R.string.label_cancel), null);
            builder.create().show();
        }
        else
        {
            // Any other invalid answer, a HARD check included, only shows its message with OK, and
            // the step is not completed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            Sydalio.setMessage(builder, answer.getString(getContext()));
            Sydalio.setPositiveButton(builder, Sydalio.getString(getContext(), R.string.rsb_ok), null);
            builder.create().show();
        }
    }

    /**
     * Saves the answer, with the SOFT check the participant chose to pass (or null), and goes on.
     */
    private void onComplete(Datacheck passedCheck)
    {
        // When the body gives no result, the stored one is used, or a new empty result, so a check
        // can always be recorded.
        StepResult result = stepBody == null ? null : stepBody.getStepResult(false);
        if (result == null)
        {
            result = stepResult != null ? stepResult : new StepResult<>(questionStep);
        }
        if (passedCheck != null)
        {
            List<Datacheck> dataChecks = new ArrayList<>();
            dataChecks.add(passedCheck);
            result.setDataChecks(dataChecks);
        }
        else
        {
            // On a normal pass the checks are cleared, which drops a check recorded by an earlier
            // Continue on the same result object.
            result.setDataChecks(null);
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, questionStep, result);
    }

    private void onSkipClicked()
    {
        // Skip clears the body's answer first. Without a body the result sent is null, unlike
        // Next, which always sends a result.
        StepResult result = stepBody == null ? null : stepBody.getStepResult(true);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, questionStep, result);
    }
}
