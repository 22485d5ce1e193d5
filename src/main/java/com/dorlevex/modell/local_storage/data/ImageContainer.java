package com.dorlevex.modell.local_storage.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorlevex.modell.app_logic.LabCalc;

/**
 * Holds up to SIZE images in parallel arrays; index i of guids, images and statuses always
 * describes the same slot.
 */
public class ImageContainer {

	private String[] guids;
	private Bitmap[] images;
	private Integer[] statuses;
	
	
	public static final int status_changed = 0; // image is changed by user, must save to phone and send to server
	public static final int status_ok = 1;		// no need for save to phone or sending back to server
	public static final int status_deleted = 2;	// the image must deleted from phone and server
	public static final int status_must_download = 4; // the image is on the server and must download to phone from network
	
	private static final int SIZE = 3;
	
	
	public ImageContainer() {
		guids = new String[SIZE];
		images = new Bitmap[SIZE];
		statuses = new Integer[SIZE];
	}
	
	/**
	 * Out-of-range positions are ignored silently. An existing guid is kept, so replacing an image
	 * keeps its identity.
	 */
	public void setImage(Context context, int position, Bitmap image) {
		try {
			if(guids[position] == null)
				guids[position] = LabCalc.genarateGuid(context);
			statuses[position] = status_changed;
			images[position] = image;
		} catch(ArrayIndexOutOfBoundsException e) {}
	}
	
	/**
	 * Used for an image that already has a guid, so the slot is marked status_ok.
	 */
	public void setImage(int position, Bitmap image, String guid) {
		try {
			guids[position] = guid;
			statuses[position] = status_ok;
			images[position] = image;
		} catch(ArrayIndexOutOfBoundsException e) {}
	}
	
	/**
	 * The guid stays in place, so a deleted slot still names which image to remove.
	 */
	public void deleteImage(int position) {
		try {
			images[position] = null;
			statuses[position] = status_deleted;
		} catch(ArrayIndexOutOfBoundsException e) {}
	}
	
	/**
	 * Returns null for an empty slot or an out-of-range position.
	 */
	public Bitmap getImage(int position) {
		Bitmap result = null;
		try {
			result = images[position];
		} catch(ArrayIndexOutOfBoundsException e) {}
		return result;
	}
	
	public String getGuid(int position) {
		String result = null;   
		try {
			result = guids[position];
		} catch(ArrayIndexOutOfBoundsException e) {}
		return result;
	}
	
	/**
	 * Returns null for a slot never set, as well as for an out-of-range position.
	 */
	public Integer getStatus(int position) {
		Integer result = null;
		try {
			result = statuses[position];
		} catch(ArrayIndexOutOfBoundsException e) {}
		return result;
	}
	
	public int size() {
		return SIZE;
	}
	
}
