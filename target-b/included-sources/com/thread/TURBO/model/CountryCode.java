package com.thread.TURBO.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, but the Drawable field below does not implement Serializable.
 */
public class CountryCode implements Serializable {
	@SerializedName("name")
	public String name;

	@SerializedName("dial_code")
	public String dial_code;

	@SerializedName("code")
	public String code;

	@SerializedName("image")
	public String image;

	@SerializedName("defaultDateFormat")
	public String defaultDateFormat;

	@SerializedName("defaultTimeFormat")
	public String defaultTimeFormat;

	/**
	 * Must be null when the object is serialized. Otherwise serialization fails on the Drawable.
	 */
	@SerializedName("Drawable")
	public Drawable imageFile;

}
