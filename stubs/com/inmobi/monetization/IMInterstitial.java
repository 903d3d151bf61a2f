/* Stand-in for the InMobi ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.inmobi.monetization;

import android.app.Activity;

/** A request finds no ad, so show does nothing. */
public class IMInterstitial {
	private IMInterstitialListener listener;

	public IMInterstitial(Activity activity, String appId) {}

	public void setAppId(String id) {}

	public void setIMInterstitialListener(IMInterstitialListener l) { listener = l; }

	public void loadInterstitial() { if (listener != null) listener.onInterstitialFailed(this, IMErrorCode.NO_FILL); }

	public void show() {}
}
