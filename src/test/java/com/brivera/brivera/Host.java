package com.brivera.brivera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * The host's part under Robolectric: the UPnP service's binder for bindService, and idling the
 * main looper while threads post to it.
 */
public class Host
{
	public static void bindUpnp()
	{
		Application app=RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
			new ComponentName(app,AndroidUpnpServiceImpl.class),
			Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));
	}

	public static Act_Main startMain()
	{
		bindUpnp();
		return Robolectric.buildActivity(Act_Main.class).setup().get();
	}

	/** Idles the main looper until cond holds or the time runs out. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> cond,long ms) throws Exception
	{
		long end=System.currentTimeMillis()+ms;
		while(System.currentTimeMillis()<end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(cond.call()) return true;
			Thread.sleep(10);
		}
		return false;
	}
}
