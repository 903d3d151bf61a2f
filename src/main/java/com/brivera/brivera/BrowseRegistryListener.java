/*
 * Collects UPnP devices from registry callbacks into a public list, adding each device at most
 * once and dropping it on removal. The one-argument deviceAdded lets devices already in the
 * registry be fed in directly.
 */
package com.brivera.brivera;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * Keeps the UPnP devices the registry reports, the ones known before it was attached included.
 */
public class BrowseRegistryListener extends DefaultRegistryListener
{
	public ArrayList<Device<?, ?, ?>> devices=new ArrayList<Device<?, ?, ?>>(0);

	@Override
	public void deviceAdded(Registry registry,Device device)
	{
		deviceAdded(device);
	}

	@Override
	public void deviceRemoved(Registry registry,Device device)
	{
		devices.remove(device);
	}

	public void deviceAdded(Device<?, ?, ?> device)
	{
		if(!devices.contains(device))
			devices.add(device);
	}
}
