/*
 * Shows an instruction page for an image-capture question: a page counter, an optional skip link,
 * an image read from app assets, an HTML title in one WebView, and a body shown either as plain
 * text or as HTML in a second web view. The buttons set shared skip flags on the hosting
 * ViewTaskActivity before asking StepCallbacks to move on, and the back key tears down both web
 * views before stepping back. initialize must run before clearWebViews or any click, since they
 * use the views and step it stores.
 */
package com.thread.TURBO.ui.layout.imagecapturesurvey;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.LocalWebView;
import org.talberia.backbone.utils.ResUtils;

public class ImageInstructionStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    private ViewTaskActivity activity;

    private StepCallbacks callbacks;
    private org.talberia.backbone.step.Step step;
    private ImageInstructionStep instructionStep;
    private StepResult<Object> result;
    private org.talberia.backbone.ui.views.LocalWebView localWebView;
    private WebView webView;
    private TextView pageCountView;
	private ImageView imageView;
    private TextView instructionText;

    public ImageInstructionStepLayout(Context context) {
        super(context);
        activity = (ViewTaskActivity)context;
    }

    public ImageInstructionStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ViewTaskActivity) context;
    }

    public ImageInstructionStepLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (ViewTaskActivity) context;
    }

    /**
     * Blanks, stops and uncaches each web view, detaches its chrome client and drops the field, so
     * both fields stay null until initialize assigns them again.
     */
    private void clearWebViews() {
        localWebView.removeAllViews();
        localWebView.loadUrl("about:blank");
        localWebView.stopLoading();
        localWebView.clearCache(true);
        localWebView.setWebChromeClient(null);
        localWebView = null;
        webView.removeAllViews();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.clearCache(true);
        webView.setWebChromeClient(null);
        webView = null;
    }

    public String getLocalizedString(int id) {
        return Sydalio.getString(getResources(), id);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(final Step step, StepResult result) {

        // Other step types are rejected because the layout reads fields that only
        // ImageInstructionStep has: image type, formatted title and original identifier.
        if (!(step instanceof ImageInstructionStep)) {
            throw new IllegalStateException(
                    "InstructionStepLayout only works with InstructionStep");
        }

        this.instructionStep = (ImageInstructionStep) step;
        this.step = step;
        this.result = result != null ? result : new org.talberia.backbone.result.StepResult<>(step);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_image_capture_instruction, this, true);
         
        // init UI
        Button next = (Button) findViewById(R.id.next_btn);
        next.setOnClickListener(this);
        TextView skip = (TextView) findViewById(R.id.tv_skip_question);
        pageCountView = (TextView) findViewById(R.id.tv_page_count);
        Sydalio.setText(pageCountView, "1 " + getLocalizedString(R.string.image_capture_page_no) + " 2");
        skip.setOnClickListener(this);
        // INVISIBLE keeps the link's space in the layout, so the arrangement is the same whether
        // or not the step is optional.
        if(this.step.isOptional()) skip.setVisibility(View.VISIBLE);
		else skip.setVisibility(View.INVISIBLE);
        
        this.imageView = (ImageView) findViewById(R.id.rsb_image_view);
        //....preload image
        if(instructionStep.getImage() != null)
		{
			// The asset is looked up with the file type that ImageInstructionStep derived from the
			// image URL, which defaults to png.
			Drawable image = ResUtils.getDrawableFromAssets(getContext(),
					instructionStep.getImage(), instructionStep.imgType);
			imageView.setImageDrawable(image);
		}
        
        this.webView = (WebView) findViewById(R.id.rsb_intruction_title);
        //...set format for the HTML title text
 		String html = instructionStep.formattedTitle;
 		this.webView.setVisibility(View.VISIBLE);
         WebSettings settings = webView.getSettings();
         settings.setJavaScriptEnabled(true);
         settings.setDefaultFontSize(20);
			
         String inputCss = ResUtils.readFile(getContext(), "html/editor.css"); 
         // The editor stylesheet from assets is prepended inline, and the base URL points into the
         // assets html folder so that relative references in the markup resolve there.
         String applyCss = "<style>" + inputCss + "</style>" + html;
         this.webView.loadDataWithBaseURL("file:///android_asset/html/quillEditorCustomScript.js",
         		applyCss, "text/html", "utf-8", "");
 		
        instructionText = (TextView) findViewById(R.id.rsb_intruction_text);
        localWebView = (org.talberia.backbone.ui.views.LocalWebView) findViewById(R.id.webview);
        
        if (step.getFormattedBody() != null) 
        {
        	//..detect plain text or HTML body
        	if (step.getFormattedBody().contains("\n")) //..is normal text
        	{
        		// Any newline marks the body as plain text, and a body with no newline at all is
        		// loaded as HTML, even a single plain line.
        		instructionText.setVisibility(View.VISIBLE);
        		Sydalio.setText(instructionText, step.getFormattedBody());
        	}
        	else //...is html text
        	{
        		localWebView.setVisibility(View.VISIBLE);
        		
        		if( getContext() instanceof Activity){
    				localWebView.setCustomChromeClient((Activity) getContext());
    			}
        		
        		settings = localWebView.getSettings();
        	    settings.setJavaScriptEnabled(true);
            		
                applyCss = "<style>" + inputCss + "</style>" + step.getFormattedBody();
                localWebView.loadDataWithBaseURL("file:///android_asset/html/quillEditorCustomScript.js",
                		applyCss, "text/html", "utf-8", "");
    			
                // English is left as loaded, and any other module language has the web view passed
                // to Sydalio for localization.
                if (!PinCodeActivity.module_language.equals("en")) 
        		{
                	Sydalio.localizeWebView(localWebView);
        		}
		    }
        }

        setFilterTouchesWhenObscured(true);
    }

    @Override
    public boolean isBackEventConsumed() 
    {
        clearWebViews();
        callbacks.onSaveStep(callbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId()) 
        {
        case R.id.next_btn:
        	activity.isSkip = false;
        	// Setting isSkipSetting makes ImageCaptureSettingStepLayout pass its settings screen
        	// once without showing it, and resetting isSkip stops an earlier skip from carrying
        	// over.
        	activity.isSkipSetting = true;
        	activity.isPinRequested = false;
            callbacks.onSaveStep(callbacks.ACTION_NEXT, step, null);
            break;
            
        case R.id.tv_skip_question:
        	activity.isSkip = true;
        	// The skip result is keyed by the original question identifier with a null answer, and
        	// it is the only result this layout hands to the callbacks.
        	StepResult result = new StepResult<>(step,
        			instructionStep.originalIdentifier);
        	result.setResult(null);
        	callbacks.onSaveStep(callbacks.ACTION_NEXT, step, result);
        	
        	break;
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
