/*
 * Shows the live progress of a spirometer FVC blow and stores its result in the step. initialize
 * inflates the shared start-test layout, binds its views, registers this view through the hosting
 * SpiroMeterCallback and posts the Fvc test type on the default EventBus. Each SpiroData event
 * resizes the target and actual bars. A SpiroResult event appends the result text, shows the
 * reading's quality message, unregisters this view, and one second later moves to the next step
 * through the step callbacks. setCallbacks must have been called before that delayed save runs.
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
 * View class for Spirometer step to start the fvc test
 */

public class StartFvcTestStepLayout extends RelativeLayout implements StepLayout {

    @BindView(R.id.imgTarget)
     ImageView imgTarget;
    @BindView(R.id.imgActual)
     ImageView imgActual;
    @BindView(R.id.blow)
    TextView mBlowTv;

    private StepCallbacks   stepCallbacks;
    private StepResult      stepResult;
    private Step            step;
    private Context         context;
    private Handler         handler;
    private SpiroMeterCallback spiroCallback;

    public StartFvcTestStepLayout(Context context) {
        super(context);
        this.context=context;
    }

    public StartFvcTestStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public StartFvcTestStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    /**
     * Runs from the host handler one second after the final SpiroResult, passing the accumulated
     * result with ACTION_NEXT.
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

        // A null result starts a fresh StepResult; a passed one is kept so a repeated blow appends
        // to its earlier readings.
        this.stepResult = result == null ? new StepResult<>(step) : result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true makes the inflated views children of this layout, so
        // binding against it fills the fields.
        View layout = inflater.inflate(R.layout.layout_spiro_start_test, this, true);
        ButterKnife.bind(this, layout);

        // A previous result means the user is repeating the test
        if(result!=null){
            Sydalio.setText(mBlowTv, Sydalio.getString(MainApp.appContext.getResources(), R.string.blow_again));
        }

        // The host context supplies both the event registration and the handler used for the
        // delayed save.
        if(getContext() instanceof SpiroMeterCallback){
            spiroCallback= (SpiroMeterCallback) getContext();
        }

        spiroCallback.registerEvent(this);
        handler=spiroCallback.getHandler();

        // Announces the FVC test type on the default EventBus, after registration and handler
        // lookup.
        EventBus.getDefault().post(Device.TestType.Fvc);
        // Ignores touches that arrive while another window covers this view.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.stepCallbacks = callbacks;
    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    /**
     * Bar height in pixels is (value / 100) * 200 dp times screen density, so a value of 100 gives
     * 200 dp; e.g. actual 50 on a density-2.0 screen gives round(100 * 2.0) = 200 px.
     * requestLayout applies each new height.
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
        // Replaces the blow prompt with the in-progress text on every data update.
        Sydalio.setText(mBlowTv, Sydalio.getString(MainApp.appContext.getResources(), R.string.test_in_progress));

    }

    /**
     * Results are joined with "|": a first blow "A" stores "A", and a repeat with "B" then stores
     * "A|B". Only the new reading is parsed as JSON for its quality message.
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
        Sydalio.setText(mBlowTv,reading.qualityMessage);
        // Saving waits one second on the host handler so the quality message stays visible first;
        // the view unregisters right after posting that save.
        handler.postDelayed(()->{this.saveStepResult();},1000);
        spiroCallback.unRegisterEvent(this);
    }

}
