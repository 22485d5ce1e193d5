/*
 * Stand-in for thecheeselibrary's activity result bus (not served by any registry): postQueue
 * puts the result on the main thread's queue, which then hands it to every subscriber registered
 * by that time (the started StatedFragments); with none registered, the result is dropped.
 */
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultBus {

	public interface Subscriber {
		void onActivityResultReceived(ActivityResultEvent event);
	}

	private static final ActivityResultBus instance = new ActivityResultBus();

	private final List<Subscriber> subscribers = new ArrayList<Subscriber>();

	public static ActivityResultBus getInstance() {
		return instance;
	}

	public void postQueue(final ActivityResultEvent event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Subscriber subscriber : new ArrayList<Subscriber>(subscribers)) {
					subscriber.onActivityResultReceived(event);
				}
			}
		});
	}

	public void register(Subscriber subscriber) {
		subscribers.add(subscriber);
	}

	public void unregister(Subscriber subscriber) {
		subscribers.remove(subscriber);
	}
}
