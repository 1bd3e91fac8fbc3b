/*
 * Gson model for a single GPSkin survey reading under the key gpskin: a body part, a reading
 * number and a flat list of attribute, value and unit entries. Unlike GpSkinResult, the reading's
 * result field holds the attribute list directly. Its constructor takes a ResultBean, whose list
 * is read from the key results, and keeps only that list reference.
 */
package com.thread.TURBO.model;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GpskinSurveyResult {

    /**
     * Each call builds a new Gson; for null input Gson's fromJson returns null.
     */
    public static GpskinSurveyResult objectFromData(String str) {

        return new Gson().fromJson(str, GpskinSurveyResult.class);
    }
    @SerializedName("gpskin")
    public GpskinSurveyResult.GpskinBean gpskin;

    public GpskinSurveyResult.GpskinBean getGpskin() {
        return gpskin;
    }

    public void setGpskin(GpskinSurveyResult.GpskinBean gpskin) {
        this.gpskin = gpskin;
    }



    public static class GpskinBean {
        @SerializedName("result")
        public List<ResultBean.AttributesBean> result;

        @SerializedName("reading")
        public int reading;

        @SerializedName("bodyPart")
        public String bodyPart;

        /**
         * Reads resultBean.result directly, so a null resultBean throws NullPointerException; the
         * ResultBean wrapper itself is not kept.
         */
        public GpskinBean(ResultBean resultBean, int reading, String bodyPart) {
            this.result = resultBean.result;
            this.reading = reading;
            this.bodyPart = bodyPart;
        }

        public static GpskinBean objectFromData(String str) {

            return new Gson().fromJson(str, GpskinBean.class);
        }

        public List<ResultBean.AttributesBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean.AttributesBean> result) {
            this.result = result;
        }

        public static class ResultBean {
            /**
             * The JSON key is results, while the accessors are named getAttributes and
             * setAttributes; all three refer to this one list.
             */
            @SerializedName("results")
            public List<AttributesBean> result;

            public ResultBean(List<AttributesBean> attributes) {
                this.result = attributes;
            }

            public static ResultBean objectFromData(String str) {

                return new Gson().fromJson(str, ResultBean.class);
            }

            public List<AttributesBean> getAttributes() {
                return result;
            }

            public void setAttributes(List<AttributesBean> attributes) {
                this.result = attributes;
            }

            public static class AttributesBean {
                public AttributesBean(Double value, String attribute, String unit) {
                    this.value = value;
                    this.attribute = attribute;
                    this.unit = unit;
                }

                public Double value;
                public String attribute;
                public String unit;

                public static AttributesBean objectFromData(String str) {

                    return new Gson().fromJson(str, AttributesBean.class);
                }
            }
        }
    }
}
