/*
 * Base activity for the app's screens. It opens and closes an analytics session in onStart and
 * onStop, and initialises the ad SDK on a background thread that displayAd depends on.
 */
package org.privatia.android.ai;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.greystripe.android.sdk.GSSDK;

public class BaseActivity extends Activity {
	
	public static final String GS_ID = "YOUR_GREYSTRIPE_APP_ID";
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	
	/**
	 * volatile because the init thread writes it and the UI thread reads it.
	 */
	volatile GSSDK gssdk;
	private Thread initGssdkThread;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, FLURRY_ID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Initialises the ad SDK on a background thread, unless one is still running. gssdk stays
	 * null until it finishes.
	 */
	void initGSSDK() {
		if (initGssdkThread != null && initGssdkThread.isAlive()) {
			return;
		}
		try {
			initGssdkThread = new Thread(new Runnable() {

				public void run() {
					gssdk = GSSDK.initialize(BaseActivity.this, GS_ID);					
				}
				
			});
			initGssdkThread.start();
		} catch (Exception e) {
			Log.e("Pente", "Error init gssdk", e);
		}
	}
	
	/**
	 * Returns false, and starts initialisation, while the SDK is not ready, so callers go straight
	 * on without an ad.
	 */
	boolean displayAd() {
		boolean displayed = false;
		if (gssdk == null) {
			initGSSDK();
		} else {
			displayed = gssdk.displayAd(this);
		}
		return displayed;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Interrupts a still-running init thread when the activity is destroyed.
		if (initGssdkThread != null && initGssdkThread.isAlive()) {
			initGssdkThread.interrupt();
		}
	}

}
