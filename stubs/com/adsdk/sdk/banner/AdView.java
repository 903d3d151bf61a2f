/* Stand-in for the MobFox ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.adsdk.sdk.AdListener;

/** A plain, empty View that takes the banner's place in a layout. */
public class AdView extends FrameLayout {
	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) { super(context); }

	public void setAdspaceStrict(boolean strict) {}

	/**
	 * The listener is dropped, so no callbacks, unlike the SDK.
	 */
	public void setAdListener(AdListener l) {}
}
