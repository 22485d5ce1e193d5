/*
 * Describes a reminder linked to another item by itemGuid, with a type, an active flag and a
 * comment, and reuses Measurement for its own guid, creation time and sync status.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

public class MReminder extends Measurement {

	private String user;
	private String itemGuid;
	/**
	 * A new reminder starts as an active medication reminder; both fields take any int as given,
	 * and MEDICATION and ACITVE share the value 1 but belong to separate fields.
	 */
	private int type = MEDICATION;
	private int acive = ACITVE;
	private String comment = "";
	
	public static final int ACITVE 		= 1;
	public static final int INACITVE 	= 0;
	
	/**
	 *  Types of possible reminders
	 */
	public static final int MEDICATION = 1;
	public static final int ACTIVITY   = 2;
	
	
	public MReminder(Context context) {
		super(context);
	}


	public String getUser() {
		return user;
	}


	public void setUser(String user) {
		this.user = user;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public int getAcive() {
		return acive;
	}


	public void setAcive(int acive) {
		this.acive = acive;
	}


	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	public String getItemGuid() {
		return itemGuid;
	}


	public void setItemGuid(String itemGuid) {
		this.itemGuid = itemGuid;
	}
	
}
