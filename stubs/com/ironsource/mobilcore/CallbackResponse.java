/* Stand-in for the MobileCore ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE { INTERSTITIAL_NOT_SHOWN }

	void onConfirmation(TYPE type);
}
