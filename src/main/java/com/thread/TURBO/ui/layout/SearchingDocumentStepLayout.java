/*
 * A loading step that spins a sync icon while the document list is fetched. On success it drops
 * inactive documents, except those whose mode is "signedbyparticipant", stores the list under
 * "DOCUMENTS_LIST" and saves forward. On error it stops the icon and shows a server-error alert.
 * stepLeft is reset in initialize and set by back, so a response arriving after leaving is
 * dropped.
 */
package com.thread.TURBO.ui.layout;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.utils.Util;

import java.util.Iterator;
import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

public class SearchingDocumentStepLayout extends RelativeLayout implements StepLayout{

	private Context         context;
    private Step step;
    private StepCallbacks callbacks;
    private StepResult<Object> result;
    /**
     * Set only by back and cleared on each initialize. Only the success handler checks it.
     */
    private boolean stepLeft;

	/**
	 * Filled by ButterKnife.bind in initialize through SearchingDocumentStepLayout_ViewBinding.
	 */
	@BindView(R.id.iv_syncing)
	ImageView mIvSync;

	RotateAnimation rotateAnimation;

	public SearchingDocumentStepLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public SearchingDocumentStepLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public SearchingDocumentStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Back sends a null result and is reported as not consumed. A request already in flight is not
	 * cancelled here, but its result is ignored.
	 */
	@Override public boolean isBackEventConsumed() {
		stepLeft = true;
		callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
		return false;
	}

	@Override public void setCallbacks(StepCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	@Override public View getLayout()
	{
		return this;
	}

	@Override public void initialize(Step step, StepResult stepResult)
	{
		this.step = step;
		this.stepLeft = false;
		// Always non-null after initialize, so the success handler can store the list.
		this.result = stepResult == null ? new StepResult<>(step) : stepResult;

		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.layout_searching_document, this, true);
		// Must run before mIvSync is used below; until then the field is null.
		ButterKnife.bind(this, view);

		// Start rotation
		rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		// One full turn every 1000 ms, repeating without end. The linear interpolator keeps the
		// speed constant, with no easing at each turn.
		rotateAnimation.setDuration(1000L);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		mIvSync.startAnimation(rotateAnimation);

		// The fetch starts after the animation, so the icon spins during the request.
		getDocumentsList();
		setFilterTouchesWhenObscured(true);
	}

	private void getDocumentsList()
	{
		MainApp.storageComponents
				.getApiClient().fetchDocuments()
				.compose(ObservableUtils.applyDefault())
				.subscribe(this::onDocumentsReceived, this::onDocumentListError);
	}

	private void onDocumentsReceived(List<DocumentModel> documentModelList) throws Exception {
		if (stepLeft) {
			return;
		}
		AppLogger.infoFormat(LogTags.DOCUMENTS, "Received Documentlist size : %s", documentModelList.size());
		Iterator<DocumentModel> i = documentModelList.iterator();
		while (i.hasNext()) {
			// Items are removed through the iterator so the list can be changed in place while it
			// is walked.
			DocumentModel item = i.next(); // must be called before you can call i.remove()
			// Cases are ignored. Mode "SignedByParticipant" with state "Inactive" is kept, mode
			// "other" with state "inactive" is removed, and any mode with state "Active" is kept.
			if(!"signedbyparticipant".equalsIgnoreCase(item.mode))
			{
				if("Inactive".equalsIgnoreCase(item.state)) {
					i.remove();
				}
			}
		}
		rotateAnimation.cancel();
		// The filtered list is the same object that was received, modified in place.
		result.setResultForIdentifier("DOCUMENTS_LIST", documentModelList);
		callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
	}

	private void onDocumentListError(Throwable error)
	{
		// On error the icon stops and the server error is shown; the step stays on screen.
		rotateAnimation.cancel();
		AppLogger.errorThrowable(LogTags.DOCUMENTS, error, "Get document list exception");
		Util.showAlertDialog(getContext(), Sydalio.getString(getResources(), R.string.error_server));
	}
}
