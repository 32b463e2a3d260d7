/*
 * Stand-in for the Greystripe ad SDK, which is not rebuilt here: it has no ad to show.
 */
package com.greystripe.android.sdk;

import android.content.Context;

public class GSSDK {

	public static GSSDK initialize(Context context, String appId) {
		return new GSSDK();
	}

	/**
	 * Returns whether an ad was shown: never.
	 */
	public boolean displayAd(Context context) {
		return false;
	}
}
