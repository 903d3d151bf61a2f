/* Stand-in for the StartApp ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {
	void onReceiveAd(View banner);
	void onFailedToReceiveAd(View banner);
	void onClick(View banner);
}
