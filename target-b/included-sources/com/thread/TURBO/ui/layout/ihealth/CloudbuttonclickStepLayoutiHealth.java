package com.thread.TURBO.ui.layout.ihealth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.iHealthActivity;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.IhealthCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Next writes "getStep" from the adapter state at click time, not at inflation. A later step can
 * branch on "on" or "off".
 */
public class CloudbuttonclickStepLayoutiHealth extends RelativeLayout implements

        StepLayout, View.OnClickListener {
    private Step step;
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private final Context context;

    private IhealthCallback ihealthCallback;

    public CloudbuttonclickStepLayoutiHealth(Context context) {
        super(context);
        this.context = context;
    }

    public CloudbuttonclickStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CloudbuttonclickStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<Object>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_ihealth_cloudclick, this, true);
        // Init views

        final Button nextButton = (Button) findViewById(R.id.next_btn);


        nextButton.setOnClickListener(this);

        // The context must be iHealthActivity; a cast from any other context fails.
        this.ihealthCallback = (iHealthActivity) context;
        handler = ihealthCallback.getHandler();

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Back saves with a null result and returns false, so the press is not consumed here.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {
        // "off" is written only when an adapter exists and is disabled. A device without an
        // adapter (null) is recorded as "on".
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            result.setResultForIdentifier("getStep", "off");
        } else {
            result.setResultForIdentifier("getStep", "on");
        }
        // Advances on every click, so callbacks must be set before the first click.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
