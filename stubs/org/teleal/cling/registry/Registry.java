/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.teleal.cling.model.meta.Device;

/** Holds the listeners; no device is ever found, so the device list stays empty. */
public class Registry {
	private final List<Device> devices = new ArrayList<Device>();
	private final List<RegistryListener> listeners = new ArrayList<RegistryListener>();

	public synchronized Collection<Device> getDevices() { return new ArrayList<Device>(devices); }

	public synchronized void addListener(RegistryListener l) { listeners.add(l); }

	public synchronized void removeListener(RegistryListener l) { listeners.remove(l); }
}
