package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain holder for one activity task entry. Each field carries its SerializedName name, which matches the
 * field name here.
 */
public class ActivityTaskModel{

	@SerializedName("description")
	private String description;

	@SerializedName("identifier")
	private String identifier;

	@SerializedName("key")
	private String key;

	@SerializedName("schemaIdentifier")
	private String schemaIdentifier;

	@SerializedName("shortDescription")
	private String shortDescription;

	/**
	 * A primitive, so it stays false when never set; nothing distinguishes "absent" from "false".
	 */
	@SerializedName("showInDashboard")
	private boolean showInDashboard;

	@SerializedName("title")
	private String title;

	public String getDescription(){
		return description;
	}

	public String getIdentifier(){
		return identifier;
	}

	public String getKey(){
		return key;
	}

	public String getSchemaIdentifier(){
		return schemaIdentifier;
	}

	public String getShortDescription(){
		return shortDescription;
	}

	public String getTitle(){
		return title;
	}

	/**
	 * Named with "is", not "get", unlike the other accessors.
	 */
	public boolean isShowInDashboard(){
		return showInDashboard;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSchemaIdentifier(String schemaIdentifier) {
		this.schemaIdentifier = schemaIdentifier;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public void setShowInDashboard(boolean showInDashboard) {
		this.showInDashboard = showInDashboard;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
