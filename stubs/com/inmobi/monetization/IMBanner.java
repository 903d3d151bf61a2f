/* Stand-in for the InMobi ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.inmobi.monetization;

import android.app.Activity;
import android.widget.FrameLayout;

/** A plain, empty View; a request finds no ad. */
public class IMBanner extends FrameLayout {
	private IMBannerListener listener;

	public IMBanner(Activity activity, String appId, int slotSize) { super(activity); }

	public void setAppId(String id) {}

	public void setIMBannerListener(IMBannerListener l) { listener = l; }

	public void setRefreshInterval(int seconds) {}

	public void loadBanner() { if (listener != null) listener.onBannerRequestFailed(this, IMErrorCode.NO_FILL); }
}
