/*
 * Stand-in for the LeadBolt ad SDK's notification ad controller, which no package registry serves.
 * It shows no notification: each call only logs itself, so that a run shows when the app asks for one.
 */
package com.pad.android.xappad;

import android.content.Context;
import android.util.Log;

public class AdController {
	private final String appId;

	public AdController(Context context, String appId) {
		this.appId = appId;
	}

	public void loadNotification() {
		Log.i("AdController", "loadNotification " + appId);
	}
}
