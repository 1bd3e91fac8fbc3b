package com.thread.TURBO.ui.layout.ihealth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Screen shown while Bluetooth is off. It offers turning it on or continuing without it, and each
 * choice writes a different key into the result.
 */
public class BluetoothOffStepLayoutiHealth extends RelativeLayout implements
        StepLayout, View.OnClickListener {
    private Step step;
    private BluetoothAdapter bluetoothAdapter;
    private StepResult<Object> result;
    private StepCallbacks callbacks;

    public BluetoothOffStepLayoutiHealth(Context context) {
        super(context);
    }

    public BluetoothOffStepLayoutiHealth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BluetoothOffStepLayoutiHealth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<Object>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.activity_i_health_bluetooth_off, this, true);
        // Init views

        final Button nextButton = (Button) findViewById(R.id.next_btn);
        final TextView textView = (TextView) findViewById(R.id.continuewithoutbluetooth);

        nextButton.setOnClickListener(this);
        textView.setOnClickListener(this);
    }

    /**
     * Back saves with a null result and returns false, leaving the press unconsumed.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View view) {

        // The continue branch writes only "actionforclick" and the next branch writes only
        // "getStep". Neither branch clears the key set by the other.
        switch (view.getId()) {
            case R.id.continuewithoutbluetooth:
                result.setResultForIdentifier("actionforclick","continueclick");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                break;
            case R.id.next_btn:
                // enable() only requests the change. "on" is recorded and the step advances
                // without waiting for the adapter to finish switching.
                bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
                bluetoothAdapter.enable();
                result.setResultForIdentifier("getStep","on");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);

                break;

        }
    }



    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
