/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.support.igd;

import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.support.model.PortMapping;

/** Would map the port on each gateway device found; none is found here. */
public class PortMappingListener extends DefaultRegistryListener {
	protected final PortMapping portMapping;

	public PortMappingListener(PortMapping portMapping) { this.portMapping = portMapping; }
}
