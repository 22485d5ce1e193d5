/*
 * Shows a record's pictures as swipeable pages, one zoomable web view per image guid, with a
 * current/total indicator and buttons to delete a picture, pick one from the gallery or take a
 * photo. The guid list comes from the arguments and is shared by reference with each adapter. This
 * fragment never edits the list itself; it reports additions and deletions to an
 * ImageArrayChangeListener and then rebuilds the adapter over the same list. Camera and gallery
 * requests return through onActivityResult, where the request code selects the handling and the
 * pager moves to its last page.
 */
package com.dorlevex.visit_modul;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlevex.R;
import com.dorlevex.common.TouchyWebView;
import com.dorlevex.common.photoview.ViewPagerFixed;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.Storage;

import java.util.ArrayList;

public class ImageViewer extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
	 * camera result from a gallery result.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 4378;
	public static final int REQUEST_GALLERY = 4489;
	
	// use in newInstance
	private static final String ARG_GUID = "ARG_GUID";
	private static final String ARG_GUIDS = "ARG_GUIDS";

	private static final String ARG_GUIDS_MUST_BE_DELETED = "ARG_GUIDS_MUST_BE_DELETED";
	private static final String ARG_GUIDS_MUST_BE_ADDED = "ARG_GUIDS_MUST_BE_ADDED";
	
	// local variables
	private ArrayList<String> guids;
	private String recordGuid;
	
	//user interface
	private TextView indicator;
	SamplePagerAdapter mAdapter;
    ViewPagerFixed mPager;
	
	private ImageView delete;
	private ImageView addPicture;
	private ImageView takePicture;

	private ImageArrayChangeListener listener;

	public interface ImageArrayChangeListener
	{
		public void onImageAdded(String guid);
		public void onImageDeleted(int position);
	}
	
	/**
	 * The record guid is stored under ARG_GUIDS and the image list under ARG_GUID, and onCreate
	 * reads them back with the same keys, so the two must stay paired.
	 */
	public static ImageViewer newInstance(String guidRecord, ArrayList<String> guidsImages)
	{
		ImageViewer imageViewer = new ImageViewer();
		try
		{
			Bundle args = new Bundle();
			args.putString(ARG_GUIDS, guidRecord);
			args.putStringArrayList(ARG_GUID, guidsImages);
			imageViewer.setArguments(args);
		}
		catch(Exception e){}

		return imageViewer;
	}

	public void setImageArrayChangeListener(ImageArrayChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Log.i("ImageViewer", "onCreate");

		recordGuid = getArguments().getString(ARG_GUIDS);
		// getArguments() is used without a null check, so the fragment has to be created through
		// newInstance.
		guids = getArguments().getStringArrayList(ARG_GUID);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.i("ImageViewer", "onCreateView");

		View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);

		indicator = (TextView)view.findViewById(R.id.page_indicator);
		// The adapter gets the fragment's own list rather than a copy, so its count follows any
		// change made to that list.
		mAdapter = new SamplePagerAdapter(getActivity(), guids);
        mPager = (ViewPagerFixed)view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
		
		delete = (ImageView)view.findViewById(R.id.delete_picture);
		addPicture = (ImageView)view.findViewById(R.id.add_picture);
		takePicture = (ImageView)view.findViewById(R.id.take_picture);

		delete.setOnClickListener(this);
		addPicture.setOnClickListener(this);
		takePicture.setOnClickListener(this);

		updateIndicator(0);
		
		return view;
	}
	
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
	@Override public void onPageSelected(int position)
	{
		updateIndicator(position);
	}
	
	@Override public void onPageScrollStateChanged(int state){}
	
	private void updateIndicator(int position)
	{
		int count = mAdapter.getCount();

		// Positions start at zero, so one is added: index 2 of 5 reads '3/5', and an empty list
		// clears the text.
		if (count > 0)
			indicator.setText(""+(position + 1) + "/" + count);
		else
			indicator.setText("");
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.delete_picture: deletePicture(); break;
			case R.id.add_picture: addPicture(); break;
			case R.id.take_picture: takePicture(); break;
			default: break;
		}
	}

	private void deletePicture()//删除图片
	{
		int current = mPager.getCurrentItem();
		if (current >= 0)
		{
			try
			{
				// The listener decides what deleting means; a new adapter is then built over
				// guids, which redraws every page from the list as it stands now.
				if (listener != null)
					listener.onImageDeleted(current);
				
				mAdapter = new SamplePagerAdapter(getActivity(), guids);
				mPager.setAdapter(mAdapter);
				updateIndicator(mPager.getCurrentItem());
			}
			catch (Exception e){}
		}
	}

	private void takePicture()
	{
		// A fresh guid names the file the camera will write to, which is created on external
		// storage first; a null Uri means creation failed and the camera is not launched.
		final String guid = LabCalc.genarateGuid(getActivity());
		Uri temp = Storage.createTemporaryPictureOnSD(getActivity(), guid);

		if (temp == null)
		{
			Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_LONG).show();		
		}
		else
		{
			Intent launchcameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			launchcameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, temp);	
			startActivityForResult(launchcameraIntent, REQUEST_IMAGE_CAPTURE);

			// The guid is reported before the camera returns, which is why a failed capture is
			// later undone by the last position.
			if (listener != null)
				listener.onImageAdded(guid);

			mAdapter.notifyDataSetChanged();
		}
	}

	private void addPicture()
	{
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, REQUEST_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// a cancelled capture removes the image that was added before the camera was started
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != Activity.RESULT_OK && listener != null)
			listener.onImageDeleted(guids.size() - 1);

		// a picked picture is copied under a new guid and added like a camera one
		if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
		{
			// The picked content is copied to storage under a fresh guid, the same kind of name
			// used for camera files.
			String guid = LabCalc.genarateGuid(getActivity());
			Storage.copyPictureToSd(getActivity(), data.getData(), guid);
			if (listener != null)
				listener.onImageAdded(guid);
		}

		// The pager is rebuilt after every result and jumps to the last image.
		mAdapter = new SamplePagerAdapter(getActivity(), guids);
		// setCurrentItem gets count - 1, for example 4 for five images, and updateIndicator then
		// shows '5/5'.
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mAdapter.getCount() - 1);
		mPager.invalidate();

		updateIndicator(mPager.getCurrentItem());
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		// With the listener cleared, later camera, gallery or delete paths skip the callback
		// through their null checks.
		if (listener != null)
			listener = null;
	}

	/**
	 * Pages are neither cached nor reused: each is built on demand in instantiateItem and removed
	 * in destroyItem.
	 */
	static class SamplePagerAdapter extends PagerAdapter 
	{
		private Context context;
		private ArrayList<String> guids;
		
		public SamplePagerAdapter(Context context, ArrayList<String> guids) 
		{
			this.guids = guids;
			this.context = context;
		}

		@Override
		public int getCount() 
		{
			return guids.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) 
		{
			TouchyWebView photoView = new TouchyWebView(container.getContext());
			
			photoView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			photoView.getSettings().setDefaultTextEncodingName("utf-8");
			
			photoView.getSettings().setJavaScriptEnabled(true);
			photoView.getSettings().setSupportZoom(true); 
			photoView.getSettings().setBuiltInZoomControls(true);
			// Pinch zoom works through the built-in controls, while the on-screen zoom buttons
			// stay hidden.
			photoView.getSettings().setDisplayZoomControls(false);
			// A wide viewport with overview mode starts the page zoomed out to fit its content
			// width.
			photoView.getSettings().setUseWideViewPort(true); 
			photoView.getSettings().setLoadWithOverviewMode(true); 
			photoView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			// Each page shows an HTML string from Storage for one guid, not a bitmap, loaded with
			// an empty base URL and utf-8 encoding.
			photoView.loadDataWithBaseURL("", Storage.getPicturesHtml(context, guids.get(position)), "text/html", "utf-8", "");
			
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return view == object;
		}
	}
}
