/* Stand-in for the StartApp ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

/** Nothing is ever displayed. */
public class StartAppAd implements Ad {
	public StartAppAd(Activity activity) {}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {}

	public boolean showAd(AdDisplayListener l) { if (l != null) l.adNotDisplayed(this); return false; }

	public void loadAd() {}
}
