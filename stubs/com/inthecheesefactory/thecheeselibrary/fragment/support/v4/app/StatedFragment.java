/*
 * Stand-in for thecheeselibrary's StatedFragment (not served by any registry): while started,
 * it receives in onActivityResult each result that its activity posts on the ActivityResultBus.
 */
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.support.v4.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;

public class StatedFragment extends Fragment implements ActivityResultBus.Subscriber {

	@Override
	public void onStart() {
		super.onStart();
		ActivityResultBus.getInstance().register(this);
	}

	@Override
	public void onStop() {
		ActivityResultBus.getInstance().unregister(this);
		super.onStop();
	}

	@Override
	public void onActivityResultReceived(ActivityResultEvent event) {
		onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
	}
}
