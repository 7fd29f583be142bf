/*
 * Stand-in for the LeadBolt ad SDK's in-app ad controller, which no package registry serves.
 * It shows no ads: each call only logs itself, so that a run shows when the app asks for one.
 */
package com.pad.android.iappad;

import android.content.Context;
import android.util.Log;

public class AdController {
	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
		Log.i("AdController", "loadAd " + sectionId);
	}

	public void destroyAd() {
		Log.i("AdController", "destroyAd " + sectionId);
	}
}
