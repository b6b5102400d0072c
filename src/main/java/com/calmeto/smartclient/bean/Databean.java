/*
 * Title and value pair shown as one Dataadapter row.
 */
package com.calmeto.smartclient.bean;

/**
 * One column of a device data record: its title (with unit) and value.
 */
public class Databean {

	/**
	 * Both fields are plain text and are shown as given.
	 */
	private String title;
	private String message;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
