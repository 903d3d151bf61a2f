/* Stand-in for the Amazon ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.amazon.device.ads;

public interface AdListener {
	void onAdLoaded(Ad ad, AdProperties adProperties);
	void onAdFailedToLoad(Ad ad, AdError adError);
	void onAdExpanded(Ad ad);
	void onAdCollapsed(Ad ad);
	void onAdDismissed(Ad ad);
}
