/* Stand-in for the Google Mobile Ads (AdMob) ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {
	public AdMobExtras(Bundle extras) {}
}
