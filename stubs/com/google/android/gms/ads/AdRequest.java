/* Stand-in for the Google Mobile Ads (AdMob) ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest {
	public static class Builder {
		public Builder addNetworkExtras(AdMobExtras extras) { return this; }

		public AdRequest build() { return new AdRequest(); }
	}
}
