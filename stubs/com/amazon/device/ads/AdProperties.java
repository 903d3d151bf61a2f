/* Stand-in for the Amazon ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.amazon.device.ads;

public class AdProperties {
}
