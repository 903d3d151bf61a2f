/* Stand-in for the Appnext ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.appnext.b4a;

public class AppnextLib {
	public void Initialize(Object ba, String placementId) {}

	public void setAppID(String id) {}
}
