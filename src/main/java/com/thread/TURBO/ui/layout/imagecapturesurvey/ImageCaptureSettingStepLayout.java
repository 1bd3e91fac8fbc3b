/*
 * Decides, each time the step is initialized, whether to show a screen asking the user to turn on
 * camera access or to move on by itself, by reading and clearing flags on the hosting
 * ViewTaskActivity that ImageInstructionStepLayout also sets. Automatic moves are posted to run
 * 100 ms later on the current thread's looper rather than called inside initialize. When the
 * screen is shown, its button opens the app's system settings, and its skip link marks the
 * activity as skipping and advances.
 */
package com.thread.TURBO.ui.layout.imagecapturesurvey;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.utils.Util;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * This layout is for when the app does not have OS camera permission and the user wants to allow it.
 */
public class ImageCaptureSettingStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

	private ViewTaskActivity activity;
	
	private org.talberia.backbone.ui.callbacks.StepCallbacks callbacks;
    private org.talberia.backbone.step.Step step;
    private StepResult<Object> result;
    
	public ImageCaptureSettingStepLayout(Context context) 
	{
		super(context);
        // The hosting context must be a ViewTaskActivity; any other context fails this cast at
        // construction.
        activity = (ViewTaskActivity)context;
	}
	
	public ImageCaptureSettingStepLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
        activity = (ViewTaskActivity)context;
	}

	public ImageCaptureSettingStepLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		activity = (ViewTaskActivity)context;
    }
	
	@Override
	public View getLayout() 
	{
		return this;
	}

	@Override
	public void initialize(final Step step, StepResult result) 
	{
		this.step = step;
        this.result = result != null ? result : new org.talberia.backbone.result.StepResult<>(step);
        
        // Branch order matters: returning from a later step wins over every other flag, then a
        // pending settings skip, then an already granted permission, then a general skip, and only
        // when none applies is the screen inflated.
        if (activity.isFromBack) 
        {
			(new android.os.Handler()).postDelayed(new Runnable() {
			public void run() {
				// Clearing isFromBack before stepping back keeps the next initialization of this
				// step from stepping back again.
				activity.isSkip = false;
		    	activity.isFromBack = false;
		    	callbacks.onSaveStep(callbacks.ACTION_PREV, step, null);
			}
		}, 100);
        }
        else if (activity.isSkipSetting) 
        {
			// Cleared at once, so only the first initialization after the flag is set passes
			// straight through, and a later one evaluates the remaining branches.
			activity.isSkipSetting = false;
			(new android.os.Handler()).postDelayed(new Runnable() {
			public void run() {
				callbacks.onSaveStep(callbacks.ACTION_NEXT, step, null);
			}
		}, 100);
        }
        else if (activity.checkPermission(false))	//..if camera permission is already allowed
        {
			(new android.os.Handler()).postDelayed(new Runnable() {
			public void run() {
				activity.isPinRequested = false;
				callbacks.onSaveStep(callbacks.ACTION_NEXT, step, null);
			}
		}, 100);
        }
        else if (activity.isSkip) 
        {
			(new android.os.Handler()).postDelayed(new Runnable() {
			public void run() {
				callbacks.onSaveStep(callbacks.ACTION_NEXT, step, null);
			}
		}, 100);
        }
        else {
	        LayoutInflater.from(getContext()).inflate(R.layout.layout_image_capture_setting, this, true);
	        
	        Button next = (Button) findViewById(R.id.next_btn_setting);
	        next.setOnClickListener(this);
	        
	        TextView skip = (TextView) findViewById(R.id.tv_skip_question_setting);
	        skip.setOnClickListener(this);
	        
	        TextView tvStudy = (TextView) findViewById(R.id.study_setting);
	        // The study name comes from the about resource and is substituted into the localized
	        // template, which is then rendered as HTML.
	        StudyModel studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(this.getContext());
	        Sydalio.setText(tvStudy, Html.fromHtml(String.format(Sydalio.getString(getResources(), R.string.text_study_setting), studyModel.getName())));
	    	
	    	TextView tv = (TextView) findViewById(R.id.turn_on_camera);
	        Sydalio.setText(tv, Html.fromHtml(Sydalio.getString(getResources(), R.string.turn_on_camera)));
        }
        
        setFilterTouchesWhenObscured(true);
	}

	@Override
	public boolean isBackEventConsumed() 
	{
		callbacks.onSaveStep(callbacks.ACTION_PREV, step, null);
        return false;
	}

	@Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
        case R.id.next_btn_setting:
            Util.openAppSettings(getContext());
            break;
            
        case R.id.tv_skip_question_setting:
        	// With isSkip set, later initializations of this layout advance on their own unless an
        	// earlier branch applies.
        	activity.isSkip = true;
            callbacks.onSaveStep(callbacks.ACTION_NEXT, step, null);
        	
        	break;
    	}
	}
	
}
