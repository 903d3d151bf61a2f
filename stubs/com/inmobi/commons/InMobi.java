/* Stand-in for the InMobi ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
	public enum LOG_LEVEL { NONE, DEBUG, VERBOSE }

	public static void initialize(Activity activity, String propertyId) {}

	public static void setLogLevel(LOG_LEVEL level) {}
}
