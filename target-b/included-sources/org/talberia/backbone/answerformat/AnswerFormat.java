package org.talberia.backbone.answerformat;

import java.io.Serializable;

import org.talberia.backbone.ui.step.body.DateQuestionBody;
import org.talberia.backbone.ui.step.body.DecimalQuestionBody;
import org.talberia.backbone.ui.step.body.DurationQuestionBody;
import org.talberia.backbone.ui.step.body.ImageMultiChoiceQuestionBody;
import org.talberia.backbone.ui.step.body.ImageSingleChoiceQuestionBody;
import org.talberia.backbone.ui.step.body.InstructionBody;
import org.talberia.backbone.ui.step.body.IntegerQuestionBody;
import org.talberia.backbone.ui.step.body.MedicationSelectorBody;
import org.talberia.backbone.ui.step.body.MultiChoiceQuestionBody;
import org.talberia.backbone.ui.step.body.ScaleQuestionBody;
import org.talberia.backbone.ui.step.body.SingleChoiceQuestionBody;
import org.talberia.backbone.ui.step.body.TextQuestionBody;
import org.talberia.backbone.ui.step.body.ValuePickerQuestionBody;
import org.talberia.backbone.ui.step.body.VideoCaptureBody;
import org.talberia.backbone.ui.step.body.WongBakerQuestionBody;

/**
 * What kind of answer a question takes. Its question type names the body class that shows the
 * input; subclasses carry the settings and checks of each kind.
 */
public abstract class AnswerFormat implements Serializable
{
    public enum ChoiceAnswerStyle
    {
        SingleChoice,
        MultipleChoice,
        Boolean
    }

    public enum DateAnswerStyle
    {
        Date,
        DateAndTime,
        TimeOfDay
    }

    public enum Direction
    {
        Vertical,
        Horizontal
    }

    /**
     * A kind of question, with the StepBody class that shows it; null when the app has none (the
     * step then shows its texts only) or its step has a layout of its own.
     */
    public interface QuestionType
    {
        Class<?> getStepBodyClass();
    }

    /**
     * The question kinds; name() is the type sent with the answer.
     */
    public enum Type implements QuestionType
    {
        None(null),
        Scale(ScaleQuestionBody.class),
        VAS(ScaleQuestionBody.class),
        CustomScale(ScaleQuestionBody.class),
        NumberScale(ScaleQuestionBody.class),
        SingleChoice(SingleChoiceQuestionBody.class),
        MultipleChoice(MultiChoiceQuestionBody.class),
        Boolean(SingleChoiceQuestionBody.class),
        Integer(IntegerQuestionBody.class),
        Decimal(DecimalQuestionBody.class),
        Text(TextQuestionBody.class),
        Email(TextQuestionBody.class),
        Duration(DurationQuestionBody.class),
        Date(DateQuestionBody.class),
        DateAndTime(DateQuestionBody.class),
        TimeOfDay(DateQuestionBody.class),
        DropDown(ValuePickerQuestionBody.class),
        Image(ImageSingleChoiceQuestionBody.class),
        MultipleChoiceImage(ImageMultiChoiceQuestionBody.class),
        MedicationSelector(MedicationSelectorBody.class),
        AudioRecording(null),
        VideoRecording(VideoCaptureBody.class),
        SurveyInstruction(InstructionBody.class),
        WongBaker(WongBakerQuestionBody.class),
        ImageCapture(null),
        GpskinBarrierDeviceScan(null);

        private final Class<?> stepBodyClass;

        Type(Class<?> stepBodyClass)
        {
            this.stepBodyClass = stepBodyClass;
        }

        @Override
        public Class<?> getStepBodyClass()
        {
            return stepBodyClass;
        }
    }

    public AnswerFormat()
    {
    }

    /**
     * Type.None unless a subclass says otherwise.
     */
    public QuestionType getQuestionType()
    {
        return Type.None;
    }
}
