/* Stand-in for the InMobi ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
	void onInterstitialFailed(IMInterstitial ad, IMErrorCode code);
	void onInterstitialLoaded(IMInterstitial ad);
	void onShowInterstitialScreen(IMInterstitial ad);
	void onDismissInterstitialScreen(IMInterstitial ad);
	void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params);
	void onLeaveApplication(IMInterstitial ad);
}
