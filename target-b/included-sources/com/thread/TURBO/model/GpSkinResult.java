package com.thread.TURBO.model;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.talberia.backbone.result.Result;

/**
 * This is a Result keyed by the identifier passed to the constructor. It carries a device name, a
 * list of readings per body part, and a timestamp.
 */
public class GpSkinResult extends Result
{
    @SerializedName("deviceName")
    public String deviceName;

    @SerializedName("gpskin")
    public List<GpskinBean> gpskin;

    /**
     * This is stored as a long. setTimstamp takes an int, so only values within int range can be
     * set through it.
     */
    @SerializedName("timestamp")
    public long timestamp;

    public GpSkinResult(String identifier) {
        super(identifier);
    }

    /**
     * Parses str with a new Gson instance on every call. Nothing is cached between calls.
     */
    public static GpSkinResult objectFromData(String str) {

        return new Gson().fromJson(str, GpSkinResult.class);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<GpskinBean> getGpskin() {
        return gpskin;
    }

    public long getTimstamp() {
        return timestamp;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGpskin(List<GpskinBean> gpskin) {
        this.gpskin = gpskin;
    }

    public void setTimstamp(int timstamp) {
        this.timestamp = timstamp;
    }

    /**
     * This is static nested, so it can be created without a GpSkinResult. Each bean holds one
     * reading for one body part.
     */
    public static class GpskinBean {
        @SerializedName("result")
        public ResultBean result;

        @SerializedName("reading")
        public int reading;

        @SerializedName("bodyPart")
        public String bodyPart;

        public GpskinBean(ResultBean resultBean, int reading, String bodyPart) {
            this.result = resultBean;
            this.reading = reading;
            this.bodyPart = bodyPart;
        }

        public static GpskinBean objectFromData(String str) {

            return new Gson().fromJson(str, GpskinBean.class);
        }

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        public static class ResultBean {
            @SerializedName("attributes")
            public List<AttributesBean> attributes;

            public ResultBean(List<AttributesBean> attributes) {
                this.attributes = attributes;
            }

            public static ResultBean objectFromData(String str) {

                return new Gson().fromJson(str, ResultBean.class);
            }

            public List<AttributesBean> getAttributes() {
                return attributes;
            }

            public void setAttributes(List<AttributesBean> attributes) {
                this.attributes = attributes;
            }

            /**
             * The fields are public and have no getters. value is a Double wrapper and may be
             * null.
             */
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
