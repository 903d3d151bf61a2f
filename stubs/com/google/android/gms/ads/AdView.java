/* Stand-in for the Google Mobile Ads (AdMob) ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain, empty View; a request loads nothing. */
public class AdView extends FrameLayout {
	public AdView(Context context) { super(context); }

	/**
	 * Calls no listener, where the Google AdView reports the outcome of a load to its AdListener.
	 */
	public void loadAd(AdRequest request) {}
}
