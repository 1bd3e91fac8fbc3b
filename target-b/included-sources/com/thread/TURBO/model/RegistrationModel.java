package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegistrationModel
{


    @SerializedName("dataVantTokens")
    public List<DataVantTokens> dataVantTokens;

    /**
     * Named totalFields even though its annotation key is participantRegistrationConfigDetails.
     */
    @SerializedName("participantRegistrationConfigDetails")
    public List<Data> totalFields;

    public static class Data
    {
        /**
         * Marked transient and carries no annotation, so Java serialization leaves it out.
         */
        public transient int position;

       @SerializedName("key")
        public String key;

        @SerializedName("isVisible")
        public boolean isVisible;

        /**
         * A String, not a boolean like isVisible, so compare its text rather than testing it
         * directly.
         */
        @SerializedName("isOptional")
        public String isOptional;

        @SerializedName("field")
        public String fieldTitle;

        @SerializedName("index")
        public int index;

        @SerializedName("type")
        public String type;

        @SerializedName("expectedCountries")
        public String[] expectedCountries;

        @SerializedName("expectedValues")
        public String[] expectedValues;

        @SerializedName("lookupExpectedValue")
        public ArrayList<ExpectedValue> lookupExpectedValue;


    }


    public static class ExpectedValue
    {

        /**
         * The key is the plural "values", but the field holds a single String.
         */
        @SerializedName("values")
        public String value;

        @SerializedName("identifier")
        public String identifier;

    }

    public static class DataVantTokens{

        @SerializedName("field")
        public String field;

        @SerializedName("key")
        public String key;

        @SerializedName("type")
        public String type;
    }
}
