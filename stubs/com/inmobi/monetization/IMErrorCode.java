/* Stand-in for the InMobi ad SDK (ad services are not rebuilt here): no network, no ads of its own. */
package com.inmobi.monetization;

public enum IMErrorCode { NO_FILL }
