/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling;

public interface UpnpService {
	void shutdown();
}
