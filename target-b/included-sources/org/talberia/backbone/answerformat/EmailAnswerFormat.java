package org.talberia.backbone.answerformat;

import android.text.InputType;

import org.talberia.backbone.utils.TextUtils;

/**
 * Answer format of a question that takes an e-mail address.
 */
public class EmailAnswerFormat extends TextAnswerFormat
{
    public EmailAnswerFormat()
    {
        super(false, null);
    }

    @Override
    public QuestionType getQuestionType()
    {
        return Type.Email;
    }

    @Override
    public boolean isAnswerValid(String text)
    {
        return super.isAnswerValid(text) && TextUtils.isValidEmail(text);
    }

    @Override
    public int getInputType()
    {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }
}
