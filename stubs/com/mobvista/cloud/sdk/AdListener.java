/* Stand-in for the Mobvista ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.mobvista.cloud.sdk;

public interface AdListener {
	void onAdLoaded();
	void onAdFailToLoad();
	void onAdShow();
	void onAdClick();
	void onAdClose();
}
