/* Stand-in for the MobFox ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.adsdk.sdk;

import android.content.Context;

/** Requests find no ad: each request reports noAdFound. */
public class AdManager {
	private AdListener listener;

	public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {}

	public void setListener(AdListener l) { listener = l; }

	public void requestAd() { if (listener != null) listener.noAdFound(); }

	/**
	 * Displays nothing; the real SDK shows a loaded ad.
	 */
	public void showAd() {}
}
