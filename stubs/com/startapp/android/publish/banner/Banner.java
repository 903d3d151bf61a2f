/* Stand-in for the StartApp ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.widget.FrameLayout;

/** A plain, empty View; it receives no ad. */
public class Banner extends FrameLayout {
	public Banner(Activity activity) { super(activity); }

	/**
	 * Fails as soon as a listener is set, where StartApp's banner calls its listener only after it
	 * has tried to load.
	 */
	public void setBannerListener(BannerListener l) { if (l != null) l.onFailedToReceiveAd(this); }
}
