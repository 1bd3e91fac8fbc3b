package com.thread.TURBO.utils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;

/**
 * Gson adapter that stores a DateTime as epoch milliseconds.
 */
public class LongDateTypeAdapter extends TypeAdapter<DateTime> {

    /**
     * Writes the date as its epoch milliseconds, or a JSON null for {@code value}
     * being null.
     *
     * @param value the date to write. May be null.
     */
    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
        }
        else {
            out.value(value.getMillis());
        }
    }

    /**
     * Reads epoch milliseconds given as a JSON string or number and converts
     * them to a date.
     *
     * @return the converted date. May be null.
     */
    @Override
    public DateTime read(JsonReader in) throws IOException {
        switch (in.peek()){
            case NULL:
                return null;
            case STRING:
            case NUMBER:
                try {
                    // String and number tokens are both read as text, so "1000" and 1000 give the
                    // same date. Fractional or exponent text fails parseLong and becomes a
                    // JsonSyntaxException.
                    long value = Long.parseLong(in.nextString());
                    return new DateTime(value);
                }
                catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            default:
                throw new JsonSyntaxException("invalid date" + in.getPath());
        }
    }
}
