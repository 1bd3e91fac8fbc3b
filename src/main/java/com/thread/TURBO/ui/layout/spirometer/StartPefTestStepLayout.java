/*
 * Shows the live progress of a spirometer PEF/FEV1 blow and stores its result in the step.
 * initialize inflates the same start-test layout as the FVC step, binds its views, registers this
 * view through the hosting SpiroMeterCallback and posts the PefFev1 test type on the default
 * EventBus. Each SpiroData event resizes the target and actual bars. A SpiroResult event appends
 * the result text, shows the quality message, unregisters, and one second later saves with
 * ACTION_NEXT. onClick saves at once instead. setCallbacks must be called before either save.
 */
package com.thread.TURBO.ui.layout.spirometer;

import applogger.AppLogger;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.zalsaren.spirobanksmartsdk.Device;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.SpiroData;
import com.thread.TURBO.model.SpiroReading;
import com.thread.TURBO.model.SpiroResult;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.SpiroMeterCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * {@link StepLayout} class for Spirometer step, to start the Pef test
 */

public class StartPefTestStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    @BindView(R.id.imgTarget)
     ImageView imgTarget;
    @BindView(R.id.imgActual)
     ImageView imgActual;
    @BindView(R.id.blow)
    TextView mBlow;

    private StepCallbacks   stepCallbacks;
    private StepResult      stepResult;
    private Step            step;
    private Context         context;
    private Handler         handler;
    private SpiroMeterCallback spiroCallback;


    public StartPefTestStepLayout(Context context) {
        super(context);
        this.context=context;
    }

    public StartPefTestStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public StartPefTestStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    /**
     * Called from the host handler one second after the final SpiroResult, passing the accumulated
     * result forward.
     */
    private void saveStepResult(){
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;

        // A null result becomes a fresh StepResult; a passed one keeps its earlier readings so a
        // repeat appends to them.
        if (result == null) {
            result = new StepResult<>(step);
        }
        this.stepResult = result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.layout_spiro_start_test, this, true);
        ButterKnife.bind(this, layout);
        // As in the FVC layout, the repeat message is shown only when a previous result exists.
        if (stepResult.getResult() != null) {
            // This tests the stored text, so a passed StepResult whose result is still null keeps
            // the default prompt.
            Sydalio.setText(mBlow, Sydalio.getString(MainApp.appContext.getResources(), R.string.blow_again));
        }
        // The host context supplies the event registration and the handler used for the delayed
        // save.
        if(getContext() instanceof SpiroMeterCallback){
            spiroCallback= (SpiroMeterCallback) getContext();
        }

        spiroCallback.registerEvent(this);
        handler=spiroCallback.getHandler();

        // Announces the PEF/FEV1 test type on the default EventBus once registration and handler
        // lookup are done.
        EventBus.getDefault().post(Device.TestType.PefFev1);
        setFilterTouchesWhenObscured(true);
    }



    @Override
    public void setCallbacks(StepCallbacks callbacks) {
     this.stepCallbacks=callbacks;
    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    /**
     * Moves on immediately with whatever result has accumulated, without the one-second delay of
     * the event path.
     */
    @Override
    public void onClick(View v) {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    /**
     * Bar height in pixels is (value / 100) * 200 dp times density; e.g. target 80 on a
     * density-3.0 screen gives (80 / 100) * 200 = 160 dp, then round(160 * 3.0) = 480 px.
     * requestLayout applies the change.
     */
    @Subscribe
    public void onEvent(SpiroData data) {
        AppLogger.debug("MIR", "target : " + data.getTarget() + "actual : " + data.getActual());

        float target=data.getTarget();
        float actual=data.getActual();

        imgTarget.getLayoutParams().height = Math.round(((target/100)*200) * this.getResources().getDisplayMetrics ().density);
        imgTarget.requestLayout();
        imgActual.getLayoutParams().height = Math.round(((actual/100)*200) * this.getResources().getDisplayMetrics ().density);
        imgActual.requestLayout();
        // The in-progress text replaces the prompt on every data update.
        Sydalio.setText(mBlow, Sydalio.getString(MainApp.appContext.getResources(), R.string.test_in_progress));

    }

    /**
     * Result strings are joined with "|": an earlier "A" plus a new "B" becomes "A|B". Only the
     * new reading is parsed as JSON to get its quality message.
     */
    @Subscribe
    public void onEvent(SpiroResult res){
        AppLogger.debug("MIR","Final Result : "+res.getResult());
        if(stepResult.getResult()!=null){
            stepResult.setResult(stepResult.getResult()+"|"+res.getResult());
        }else {
        stepResult.setResult(res.getResult());
        }
        Gson gson=new Gson();
        SpiroReading reading=gson.fromJson(res.getResult(),SpiroReading.class);
        Sydalio.setText(mBlow,reading.qualityMessage);
        // The one-second delay keeps the quality message visible before moving on; the view
        // unregisters right after posting the save.
        handler.postDelayed(()->{this.saveStepResult();},1000);
        spiroCallback.unRegisterEvent(this);
    }
}
