/* Stand-in for the Google Mobile Ads (AdMob) ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}

	public void onAdLeftApplication() {}

	public void onAdOpened() {}
}
