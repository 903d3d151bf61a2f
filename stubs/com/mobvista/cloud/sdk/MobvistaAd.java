/* Stand-in for the Mobvista ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.mobvista.cloud.sdk;

import android.app.Activity;
import android.view.View;

/** Loads fail at once and no banner view is given. */
public class MobvistaAd {
	public MobvistaAd(Activity activity, String appId, String apiKey) {}

	public void loadAd(Activity activity, AdListener l) { if (l != null) l.onAdFailToLoad(); }

	public void showAd(String type) {}

	public View getBannerAdView(Activity activity, AdListener l) { if (l != null) l.onAdFailToLoad(); return null; }

	public void onResume() {}

	public void onStop() {}

	public void onDestory() {}

	public void onStart() {}

	public void onPause() {}
}
