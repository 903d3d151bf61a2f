/* Stand-in for the MobFox ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.adsdk.sdk;

public interface AdListener {
	void noAdFound();
	void adLoadSucceeded(Ad ad);
	void adShown(Ad ad, boolean fullscreen);
	void adClosed(Ad ad, boolean completed);
	void adClicked();
}
