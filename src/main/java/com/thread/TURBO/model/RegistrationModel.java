package com.thread.TURBO.model;

import ia.c_2;

import java.util.ArrayList;
import java.util.List;

public class RegistrationModel
{


    @c_2("dataVantTokens")
    public List<DataVantTokens> dataVantTokens;

    /**
     * Named totalFields even though its annotation key is participantRegistrationConfigDetails.
     */
    @c_2("participantRegistrationConfigDetails")
    public List<Data> totalFields;

    public static class Data
    {
        /**
         * Marked transient and carries no annotation, so Java serialization leaves it out.
         */
        public transient int position;

       @c_2("key")
        public String key;

        @c_2("isVisible")
        public boolean isVisible;

        /**
         * A String, not a boolean like isVisible, so compare its text rather than testing it
         * directly.
         */
        @c_2("isOptional")
        public String isOptional;

        @c_2("field")
        public String fieldTitle;

        @c_2("index")
        public int index;

        @c_2("type")
        public String type;

        @c_2("expectedCountries")
        public String[] expectedCountries;

        @c_2("expectedValues")
        public String[] expectedValues;

        @c_2("lookupExpectedValue")
        public ArrayList<ExpectedValue> lookupExpectedValue;


    }


    public static class ExpectedValue
    {

        /**
         * The key is the plural "values", but the field holds a single String.
         */
        @c_2("values")
        public String value;

        @c_2("identifier")
        public String identifier;

    }

    public static class DataVantTokens{

        @c_2("field")
        public String field;

        @c_2("key")
        public String key;

        @c_2("type")
        public String type;
    }
}
