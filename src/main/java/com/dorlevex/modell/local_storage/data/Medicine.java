package com.dorlevex.modell.local_storage.data;

import android.content.Context;

/**
 * A medicine of the user's own list or of the prebuilt catalogue (a row of reminder_medicine).
 * Its text in a list is its name.
 */
public class Medicine extends Measurement {

	private String name;
	private String language;
	private String user;

	public Medicine(Context context) {
		super(context);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return name;
	}
}
