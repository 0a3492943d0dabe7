package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Loads a full-screen ad and shows it only once one has loaded. */
public class AdHelper {

	private final InterstitialAd interstitialAd;

	public AdHelper(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
	}

	public void load() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Until load() has been called and the ad has arrived, show() does nothing, so load() has to
	 * come early enough.
	 */
	public void show() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
