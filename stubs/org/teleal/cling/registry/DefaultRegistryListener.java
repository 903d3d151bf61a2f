/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;

/** Does nothing on each event; subclasses take the ones they need. */
public class DefaultRegistryListener implements RegistryListener {
	public void deviceAdded(Registry registry, Device device) {}

	public void deviceRemoved(Registry registry, Device device) {}
}
