package com.dorlevex.modell.local_storage.data;

/**
 * A lab test of the prebuilt catalogue: its id, its name in the app's language and its unit id.
 */
public class MLabResultType {

	private int id;
	private String name;
	private int unit;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
