/*
 * Stand-in for Fabric (not served by any registry): starting kits only logs which ones.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void with(Context context, Object... kits) {
		for (Object kit : kits) {
			Log.i("Fabric", "stand-in kit " + kit.getClass().getName());
		}
	}
}
