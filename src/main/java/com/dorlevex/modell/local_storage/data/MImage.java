package com.dorlevex.modell.local_storage.data;

/**
 * A picture of an entry (a row of images): guid is its file name, url is set only for pictures
 * pulled from the server, target table is the entry's category.
 */
public class MImage {

	private String guid;
	private String measurementGuid;
	private String url;
	private int status;
	private String targetTable;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMeasurementGuid(String measurementGuid) {
		this.measurementGuid = measurementGuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}
}
