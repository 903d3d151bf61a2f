/* Stand-in for the InMobi ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.inmobi.monetization;

import java.util.Map;

public interface IMBannerListener {
	void onBannerRequestFailed(IMBanner banner, IMErrorCode code);
	void onBannerRequestSucceeded(IMBanner banner);
	void onBannerInteraction(IMBanner banner, Map<String, String> params);
	void onShowBannerScreen(IMBanner banner);
	void onDismissBannerScreen(IMBanner banner);
	void onLeaveApplication(IMBanner banner);
}
