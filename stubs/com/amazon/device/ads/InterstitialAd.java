/* Stand-in for the Amazon ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.amazon.device.ads;

import android.app.Activity;

/** Loading fails at once, so nothing is shown. */
public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity) {}

	public void setListener(AdListener l) { listener = l; }

	public boolean loadAd() { if (listener != null) listener.onAdFailedToLoad(this, new AdError()); return false; }

	public boolean showAd() { return false; }
}
