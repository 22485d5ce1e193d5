package com.dorlevex.modell.app_logic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the pictures the camera, the gallery and the app's files give into bitmaps, decoded
 * down-sampled to about the width they are shown at.
 */
public class PictureResizer {

	private static final int PICTURE_WIDTH = 800;

	/**
	 * The result of a camera capture (its thumbnail in the extras) or of a gallery pick (a content
	 * Uri). Null when there is no picture in it.
	 */
	public static Bitmap getPicture(Activity activity, Intent data, boolean scaleDown) {
		try {
			Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
			if (thumbnail instanceof Bitmap) return (Bitmap) thumbnail;
			Uri uri = data.getData();
			int sample = scaleDown ? sampleSize(activity.getContentResolver().openInputStream(uri), PICTURE_WIDTH) : 1;
			return decode(activity.getContentResolver().openInputStream(uri), sample);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Throws when the file can't be read or is not a picture.
	 */
	public static Bitmap convertInputStreamToBitmap(File f, int width) throws IOException {
		Bitmap bitmap = decode(new FileInputStream(f), sampleSize(new FileInputStream(f), width));
		if (bitmap == null) throw new IOException("not a picture: " + f);
		return bitmap;
	}

	private static int sampleSize(InputStream in, int width) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}
		int sample = 1;
		while (bounds.outWidth / (sample * 2) >= width) sample *= 2;
		return sample;
	}

	private static Bitmap decode(InputStream in, int sample) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
