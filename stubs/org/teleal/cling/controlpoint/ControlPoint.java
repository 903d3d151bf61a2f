/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.controlpoint;

/** A search sends nothing: there is no network to search here. */
public class ControlPoint {
	public void search() {}
}
