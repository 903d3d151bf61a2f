/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.model.meta;

/** A UPnP device; the type parameters stand for its identity, own type and services. */
public class Device<DI, D extends Device, S> {
}
