/*
 * Shows the step after a reading has been received, with a title, a description, a continue button
 * and an "unable" link. initialize inflates and binds the layout, sets the texts from the app's
 * resources and sends both clicks to onClick. Continue advances the flow with a null result. The
 * unable link first marks the result and then asks for confirmation, and only Yes advances the
 * flow with that marked result. Back events are not consumed and save nothing.
 */
package com.thread.TURBO.ui.layout.spirometer;

import applogger.AppLogger;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class ReadingReceivedStepLayout extends RelativeLayout implements StepLayout,
        View.OnClickListener
{
    private Context context;
    /**
     * The result is only filled by the unable path; Continue never passes it.
     */
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private Step step;

    @BindView(R.id.btn_next) Button mBtNext;
    @BindView(R.id.tv_smart) TextView mTvSmart;
    @BindView(R.id.tv_connected) TextView mTvConnected;
    @BindView(R.id.unable_tv) TextView mTvUnable;

    public ReadingReceivedStepLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public ReadingReceivedStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public ReadingReceivedStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override public View getLayout()
    {
        return this;
    }

    @Override public void initialize(Step step, StepResult result)
    {
        this.step = step;
        // A null result is replaced with a fresh StepResult, so showUnableDialog can write into
        // it.
        this.result = result == null ? new StepResult(step) : result;

        View resultPendingView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_reading_received, this, true);

        ButterKnife.bind(this, resultPendingView);
        // The texts are read through MainApp.appContext's resources rather than this view's own
        // context.
        Sydalio.setText(mTvSmart, Sydalio.getString(MainApp.appContext.getResources(), R.string.reading_received));
        Sydalio.setText(mTvConnected, Sydalio
                .getString(MainApp.appContext.getResources(), (R.string.reading_received_desc)));

        Sydalio
                .setText(mBtNext, Sydalio.getString(MainApp.appContext.getResources(), R.string.label_continue));
        mBtNext.setOnClickListener(this);
        mTvUnable.setOnClickListener(this);

        setFilterTouchesWhenObscured(true);
    }

    @Override public boolean isBackEventConsumed()
    {
        // Returns false without calling callbacks, so the back event is not consumed and nothing
        // is saved.
        return false;
    }

    @Override public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    @Override public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_next:
                // Passing null advances the flow without storing a result for this step.
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                break;
            case R.id.unable_tv:
                showUnableDialog();
                break;
            default:
                // Any other view id is only logged.
                AppLogger.debugClass(getClass(), "No option is Selected");
        }
    }

    private void showUnableDialog()
    {
        // The mark is written before the dialog is shown, so it stays on result even when the user
        // answers No.
        result.setResultForIdentifier("UNABLE_TO_CONTINUE", "UNABLE");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The No button has a null listener, so it only closes the dialog.
        Sydalio
                .setNegativeButton(Sydalio.setPositiveButton(Sydalio.setMessage(builder, R.string.unable_to_continue_message), R.string.yes,
                        (dialog, which) -> onUnableConfirmed(dialog, which)), R.string.no,
                        null)
                .create()
                .show();

    }

    private void onUnableConfirmed(DialogInterface dialog, int which)
    {
        // Advances the flow carrying the result marked UNABLE_TO_CONTINUE.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }
}
