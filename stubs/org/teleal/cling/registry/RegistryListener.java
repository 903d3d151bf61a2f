/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;

public interface RegistryListener {
	void deviceAdded(Registry registry, Device device);

	void deviceRemoved(Registry registry, Device device);
}
