package com.thread.TURBO.model;

import android.graphics.drawable.Drawable;

import ia.c_2;

import java.io.Serializable;

/**
 * Serializable, but the Drawable field below does not implement Serializable.
 */
public class CountryCode implements Serializable {
	@c_2("name")
	public String name;

	@c_2("dial_code")
	public String dial_code;

	@c_2("code")
	public String code;

	@c_2("image")
	public String image;

	@c_2("defaultDateFormat")
	public String defaultDateFormat;

	@c_2("defaultTimeFormat")
	public String defaultTimeFormat;

	/**
	 * Must be null when the object is serialized. Otherwise serialization fails on the Drawable.
	 */
	@c_2("Drawable")
	public Drawable imageFile;

}
