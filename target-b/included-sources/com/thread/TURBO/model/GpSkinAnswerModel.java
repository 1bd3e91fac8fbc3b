package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A GPSkin survey answer as stored in JSON, read back to add the body part.
 */
public class GpSkinAnswerModel {
    @SerializedName("gpskin")
    private GpskinBean gpskin;

    public GpskinBean getGpskin() {
        return gpskin;
    }


    /**
     * One GPSkin reading of a body part.
     */
    public static class GpskinBean {
        @SerializedName("result")
        public List<GpskinSurveyResult.GpskinBean.ResultBean.AttributesBean> result;

        @SerializedName("reading")
        public int reading;

        @SerializedName("bodyPart")
        public String bodyPart;

        public void setBodyPart(String bodyPart) {
            this.bodyPart = bodyPart;
        }
    }
}
