package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WithdrawStudyBody {
    @Expose
    @SerializedName("participantLocalTime")
    private String participantLocalTime= MainApp.appComponents.getResourceManager().getCurrentIsoDate();
}
