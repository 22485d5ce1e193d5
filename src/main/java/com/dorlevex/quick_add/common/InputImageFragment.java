/*
 * Manages up to three image slots for an entry. Tapping a slot records its index as target (0 to
 * 2) and opens an action dialog: 0 views, 1 takes a camera picture, 2 picks from the gallery and 3
 * deletes, each acting on that slot. Camera and gallery results come back through
 * onActivityResult, where PictureResizer.getPicture turns them into a bitmap. That bitmap goes
 * into the targeted slot, and the listener gets the slot number and the bitmap. Deleting puts back
 * the add-photo placeholder and tells the listener which slot was cleared.
 */
package com.dorlevex.quick_add.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlevex.R;
import com.dorlevex.common.dialogs_and_pickers.ActionDialogFragment;
import com.dorlevex.modell.app_logic.PictureResizer;
import com.dorlevex.modell.local_storage.data.ImageContainer;

public class InputImageFragment extends Fragment implements View.OnClickListener,
		ActionDialogFragment.OnActionSelectedListener {
	private static final String tag = "InputImageFragment";
	private static final boolean log = false;

	public static interface OnImageIsSetListener {
		void onImageIsSet(int number, Bitmap bitmap);

		void onImageIsDeleted(int number);
	}

	/**
	 * Both codes get the same handling in onActivityResult, and any other request is ignored.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 4378;
	public static final int REQUEST_GALLERY = 4489;

	private OnImageIsSetListener listener;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;

	/**
	 * -1 until a slot is tapped, and no switch here has a case for it.
	 */
	private int target = -1;

	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;

	public InputImageFragment() {
		super();
	}

	public void setOnImageIsSetListener(OnImageIsSetListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_input_image, container,
				false);

		image1 = (ImageView) view.findViewById(R.id.image1);
		image2 = (ImageView) view.findViewById(R.id.image2);
		image3 = (ImageView) view.findViewById(R.id.image3);

		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);

		return view;
	}

	/**
	 * Needs the views from onCreateView, and only slot 1 stays visible.
	 */
	public void setSingleImageMode() {
		image2.setVisibility(View.GONE);
		image3.setVisibility(View.GONE);
	}

	public void setImages(ImageContainer images) {
		// Images fill the first empty slot in order, and null images are skipped. Slots that
		// already hold a bitmap are not overwritten. For example, [null, A, B] into three empty
		// slots puts A in slot 1 and B in slot 2. Once all three slots are full, further images
		// are ignored.
		for (int i = 0; i < images.size(); i++) {
			// TODO improve
			if (bitmap1 == null) {
				Bitmap image = images.getImage(i);
				if (image != null) {
					bitmap1 = image;
					image1.setImageBitmap(bitmap1);
				}
			} else if (bitmap2 == null) {
				Bitmap image = images.getImage(i);
				if (image != null) {
					bitmap2 = image;
					image2.setImageBitmap(bitmap2);
				}
			} else if (bitmap3 == null) {
				Bitmap image = images.getImage(i);
				if (image != null) {
					bitmap3 = image;
					image3.setImageBitmap(bitmap3);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// Showing the dialog is asynchronous, so target is already set below before any choice can
		// arrive.
		ActionDialogFragment.newInstance(this, R.array.profile_picure)
				.show(getActivity().getSupportFragmentManager(), "PICTURE");

		switch (v.getId()) {

			case R.id.image1:
				target = 0;
				break;
			case R.id.image2:
				target = 1;
				break;
			case R.id.image3:
				target = 2;
				break;

		}
	}

	@Override
	public void onActionSelected(DialogFragment dialog, int action) {
		// The action number is the position of the choice in the dialog's list.
		switch (action) {
			case 0:
				viewPicture();
				break;
			case 1:
				takeaPicture();
				break;
			case 2:
				gallery();
				break;
			case 3:
				deletePicture();
				break;

		}
	}

	private void viewPicture() {
		Intent i = new Intent(getActivity(), ViewPicture.class);

		// The bitmap goes to the viewer as an intent extra, and an empty slot sends null.
		switch (target) {
			case 0:
				i.putExtra("SELECTED_IMAGE", bitmap1);
				break;
			case 1:
				i.putExtra("SELECTED_IMAGE", bitmap2);
				break;
			case 2:
				i.putExtra("SELECTED_IMAGE", bitmap3);
				break;
		}

		startActivity(i);
	}

	private void takeaPicture() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is only started when some activity can handle the capture intent, and
		// otherwise the choice does nothing.
		if (takePictureIntent.resolveActivity(getActivity()
				.getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

	private void gallery() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickPhoto, REQUEST_GALLERY);
	}

	private void deletePicture() {
		switch (target) {
			case 0: {
				image1.setImageResource(R.drawable.add_photo);
				bitmap1 = null;
				break;
			}
			case 1: {
				image2.setImageResource(R.drawable.add_photo);
				bitmap2 = null;
				break;
			}
			case 2: {
				image3.setImageResource(R.drawable.add_photo);
				bitmap3 = null;
				break;
			}
		}

		// The listener hears of the deletion with the slot index, even when that slot was already
		// empty.
		if (listener != null) {
			listener.onImageIsDeleted(target);
		}
	}

	private void setImageBitmap(Bitmap bitmap) {
		switch (target) {
			case 0: {
				image1.setImageBitmap(bitmap);
				bitmap1 = bitmap;
				break;
			}
			case 1: {
				image2.setImageBitmap(bitmap);
				bitmap2 = bitmap;

				break;
			}
			case 2: {
				image3.setImageBitmap(bitmap);
				bitmap3 = bitmap;
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == REQUEST_GALLERY || requestCode == REQUEST_IMAGE_CAPTURE)) {
			// Results count only with RESULT_OK, so a cancelled camera or gallery leaves the slot
			// unchanged.
			Bitmap p = PictureResizer.getPicture(getActivity(), data, true);
			setImageBitmap(p);

			if (listener != null) {
				// target still names the slot tapped before the external activity started.
				listener.onImageIsSet(target, p);
			}
		}
	}

}
