/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {
	UpnpService get();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
