package com.thread.TURBO.model;

import ia.c_2;

/**
 * Plain holder for one activity task entry. Each field carries its c_2 name, which matches the
 * field name here.
 */
public class ActivityTaskModel{

	@c_2("description")
	private String description;

	@c_2("identifier")
	private String identifier;

	@c_2("key")
	private String key;

	@c_2("schemaIdentifier")
	private String schemaIdentifier;

	@c_2("shortDescription")
	private String shortDescription;

	/**
	 * A primitive, so it stays false when never set; nothing distinguishes "absent" from "false".
	 */
	@c_2("showInDashboard")
	private boolean showInDashboard;

	@c_2("title")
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
