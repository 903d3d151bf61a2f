/* Stand-in for the MobileCore ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.ironsource.mobilcore;

import android.app.Activity;

/** Shows nothing: an interstitial is confirmed as not shown. */
public class MobileCore {
	public enum LOG_TYPE { DEBUG, PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL, DIRECT_TO_MARKET, STICKEEZ, NATIVE_ADS }

	public enum EStickeezPosition { TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT }

	public static void init(Activity activity, String devHash, LOG_TYPE log, AD_UNITS... units) {}

	public static void showInterstitial(Activity activity, CallbackResponse response) { if (response != null) response.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_SHOWN); }

	public static void directToMarket(Activity activity) {}

	public static void setStickeezPosition(EStickeezPosition position) {}

	public static void showStickee(Activity activity) {}
}
