/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.support.model;

public class PortMapping {
	public enum Protocol { UDP, TCP }

	private final int port;
	private final String internalClient;
	private final Protocol protocol;
	private final String description;
	private boolean enabled;

	public PortMapping(int port, String internalClient, Protocol protocol, String description) {
		this.port = port;
		this.internalClient = internalClient;
		this.protocol = protocol;
		this.description = description;
	}

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	@Override
	public String toString() { return description + " " + protocol + " " + internalClient + ":" + port + (enabled ? " on" : " off"); }
}
