package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

public class DeviceConnectedStepLayout_ViewBinding implements Unbinder {
    private DeviceConnectedStepLayout target;

    public DeviceConnectedStepLayout_ViewBinding(DeviceConnectedStepLayout target, View source) {
        this.target = target;

        // Binding fails here if the layout has no Button with id btn_next.
        target.mBtNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mBtNext'", Button.class);
    }

    @Override
    public void unbind() {
        DeviceConnectedStepLayout target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtNext = null;
    }
}
