/* Stand-in for the StartApp ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.startapp.android.publish;

public interface AdDisplayListener {
	void adHidden(Ad ad);
	void adDisplayed(Ad ad);
	void adClicked(Ad ad);
	void adNotDisplayed(Ad ad);
}
