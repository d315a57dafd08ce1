// Stand-in for Google Mobile Ads, which no registry here serves: the callbacks of an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
