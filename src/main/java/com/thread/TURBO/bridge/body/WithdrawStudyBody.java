package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;

import annotations.Expose;
import annotations.SerializedName;

public class WithdrawStudyBody {
    @Expose
    @SerializedName("participantLocalTime")
    private String participantLocalTime= MainApp.appComponents.dateTimeHelper().getLocalTime();
}
