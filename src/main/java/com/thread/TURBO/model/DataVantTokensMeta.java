package com.thread.TURBO.model;

import ia.c_2;

/**
 * Four public String fields whose c_2 names match the field names.
 */
public class DataVantTokensMeta {
    @c_2("key")
    public String key;

    @c_2("value")
    public String value;

    @c_2("field")
    public String field;

    @c_2("type")
    public String type;
}
