package com.thread.TURBO.ui.layout.imagecapturesurvey;

import android.text.TextUtils;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.step.QuestionStep;

public class ImageInstructionStep extends QuestionStep {

    String formattedBody;
    String formattedTitle;
	String imgType;
    String originalIdentifier;
    

    public ImageInstructionStep(String identifier, String title,
                           String formattedTitle, String formattedBody, AnswerFormat answerFormat,
    	                       String resultIdentifier, String imageUrl, 
    	                       String originalIdentifier) 
    {
		// formattedBody is also passed up as the step text.
		super(identifier, title, formattedBody, answerFormat, resultIdentifier);
		this.formattedTitle = formattedTitle;
		this.formattedBody = formattedBody;
		this.imgType = getType(imageUrl);
		this.originalIdentifier = originalIdentifier;
	}

    @Override
    public Class getStepLayoutClass() {
        return ImageInstructionStepLayout.class;
    }
    
    /**
     * The extension is read only from URLs containing "?AWSAccessKeyId". It is the last
     * dot-separated piece before that marker, so ".../a.jpg?AWSAccessKeyId=x" gives "jpg". Null,
     * empty or other URLs give "png".
     */
    public String getType(String imageUrl)
    {
    	String type = "png";
    	
	    if(!TextUtils.isEmpty(imageUrl))
		{
	    	String[] splitedTokens = imageUrl.split("\\?AWSAccessKeyId");
			if(splitedTokens.length>1)
			{
				String url = splitedTokens[0];
				String[] tokens = url.split("\\.");
				type = tokens[tokens.length-1];
			}
		}
	    
	    return type;
    }
    
}
