/* Stand-in for the Cling UPnP library (a router is a device, not rebuilt here): it finds no devices. */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** The bound service: its binder is the AndroidUpnpService. */
public class AndroidUpnpServiceImpl extends Service {
	protected final Registry registry = new Registry();
	protected final ControlPoint controlPoint = new ControlPoint();

	protected final Binder binder = new Binding();

	class Binding extends Binder implements AndroidUpnpService, UpnpService {
		public UpnpService get() { return this; }

		public Registry getRegistry() { return registry; }

		public ControlPoint getControlPoint() { return controlPoint; }

		public void shutdown() {}
	}

	@Override
	public IBinder onBind(Intent intent) { return binder; }
}
