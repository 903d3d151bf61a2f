/* Stand-in for the MobFox ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.adsdk.sdk;

public interface Ad {
}
