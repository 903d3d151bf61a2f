/* Stand-in for the Amazon ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain, empty View; loading fails at once. */
public class AdLayout extends FrameLayout implements Ad {
	private AdListener listener;

	public AdLayout(Context context) { super(context); }

	public void setListener(AdListener l) { listener = l; }

	public boolean loadAd() { if (listener != null) listener.onAdFailedToLoad(this, new AdError()); return false; }
}
