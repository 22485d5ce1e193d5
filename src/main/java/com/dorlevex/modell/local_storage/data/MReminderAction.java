package com.dorlevex.modell.local_storage.data;

import android.content.Context;

/**
 * An answer to a reminder's alarm (a row of reminder_action): 1 taken, 2 snoozed, 3 skipped.
 * The time of the answer is the recorded-at time.
 */
public class MReminderAction extends Measurement {

	private String user;
	private String itemGuid;
	private String timeGuid;
	private Integer action = 0;

	public MReminderAction(Context context) {
		super(context);
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getItemGuid() {
		return itemGuid;
	}

	public void setItemGuid(String itemGuid) {
		this.itemGuid = itemGuid;
	}

	public String getTimeGuid() {
		return timeGuid;
	}

	public void setTimeGuid(String timeGuid) {
		this.timeGuid = timeGuid;
	}

	public Integer getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
