/*
 * Test helpers that drive the app under Robolectric. startMain resets the static chat state and
 * opens the main activity. connect and online bring a Chat activity onto a FakeIrc server, and
 * join, query and answerYes take the usual steps after that. Work posted from the app's network
 * threads only runs when the main looper is idled, so every wait goes through waitFor, which idles
 * before testing its condition.
 */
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
	/** The Chat activity that connect opened. */
	public static org.robolectric.android.controller.ActivityController<Chat> chat;

	public static void bindUpnp()
	{
		Application app=RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
			new ComponentName(app,AndroidUpnpServiceImpl.class),
			Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));
	}

	public static Act_Main startMain()
	{
		// Chat and Files keep their state in static fields that outlive one test, so they are
		// cleared before each new activity.
		Chat.Connections.clear();
		Chat.CurrentActive=new Chat.ACTIVEWINDOW();
		Chat.note=null;
		Chat.ch=null;
		Files.ct=null;
		// Registered before the activity is set up, so a bindService for the UPnP service made
		// during setup gets this binder.
		bindUpnp();
		return Robolectric.buildActivity(Act_Main.class).setup().get();
	}

	/** Opens Chat as a tap on the only server does, and lets it connect to a server of the test's own. */
	public static FakeIrc connect(Act_Main main) throws Exception
	{
		return connect(main,"");
	}

	/** Connects and registers as "me", the MOTD passed, so the startup commands have run. */
	public static FakeIrc online(String startup) throws Exception
	{
		Act_Main m=startMain();
		Settings.Nick="me";
		FakeIrc irc=connect(m,startup);
		// The NICK line is awaited before replying, so the welcome and the MOTD end arrive after
		// registration has started.
		irc.expect("NICK");
		irc.send(":srv 001 me :Welcome");
		irc.send(":srv 376 me :End of MOTD");
		waitFor(() -> Chat.Connections.get(0).HasPassedStartup,8000);
		return irc;
	}

	/** Joins a channel as the server confirms it, with the names given, and shows its tab. */
	public static Chat.IRCWINDOW join(FakeIrc irc,String channel,String names) throws Exception
	{
		Chat.Execute("/join "+channel,-1,-1);
		irc.expect("JOIN "+channel);
		irc.send(":me!u@h JOIN :"+channel);
		irc.send(":srv 353 me = "+channel+" :"+names);
		irc.send(":srv 366 me "+channel+" :End of NAMES list");
		final Chat.SERVERWINDOW sw=Chat.Connections.get(0);
		final int n=names.split(" ").length;
		// Waits until the window exists, the NAMES list is complete and it holds as many nicks as
		// were given; "me @bob amy" gives three.
		waitFor(() -> sw.FindWindowFromName(channel)!=-1 && sw.rs.ForNamesList==null && sw.Windows.get(sw.FindWindowFromName(channel)).names.size()==n,8000);
		int i=sw.FindWindowFromName(channel);
		Chat.ActivateTab(0,i);
		idle();
		return sw.Windows.get(i);
	}

	public static FakeIrc connect(Act_Main main,String startup) throws Exception
	{
		FakeIrc irc=new FakeIrc();
		Chat.SERVER s=new Chat.SERVER();
		s.name="Test";
		s.address="localhost";
		s.Port=irc.port();
		s.startup=startup;
		Servers.AllServers.clear();
		Servers.AllServers.add(s);
		// Index 0 picks the only server just put in the list; the Chat activity is then built from
		// the intent the main activity started.
		Chat.Connect(main,0);
		chat=Robolectric.buildActivity(Chat.class,shadowOf(main).getNextStartedActivity()).setup();
		// Marks the chat page as loaded by reporting 100% progress to its WebChromeClient, so text
		// is not held back for a pending load.
		shadowOf(Chat.wb).getWebChromeClient().onProgressChanged(Chat.wb,100);
		return irc;
	}

	/** The list of the popup (a QuickAction) that shows now, waiting for it a while; null if none. */
	public static android.widget.ListView popup() throws Exception
	{
		final android.widget.ListView[] l=new android.widget.ListView[1];
		waitFor(() -> {
			android.app.AlertDialog d=org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog still showing counts, so a popup dismissed earlier is not returned.
			l[0]=(d!=null && d.isShowing())?d.getListView():null;
			return l[0]!=null;
		},8000);
		return l[0];
	}

	/** Opens a query window; a timer activates it a second later, so this waits for that. */
	public static void query(final String nick) throws Exception
	{
		Chat.Execute("/query "+nick,-1,-1);
		final Chat.SERVERWINDOW sw=Chat.Connections.get(0);
		waitFor(() -> sw.FindWindowFromName(nick)!=-1 && Chat.CurrentActive.iwnd==sw.FindWindowFromName(nick),8000);
	}

	/** Waits for the alert with this title and answers it yes. */
	public static void answerYes(final String title) throws Exception
	{
		final android.app.AlertDialog[] d=new android.app.AlertDialog[1];
		org.junit.Assert.assertTrue(waitFor(() -> {
			d[0]=org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			return d[0]!=null && d[0].isShowing() && title.equals(String.valueOf(shadowOf(d[0]).getTitle()));
		},8000));
		d[0].getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The loopback address in DCC's decimal form. */
	public static String loopback()
	{
		return Func.IP4ToDCC(java.net.InetAddress.getLoopbackAddress().getAddress());
	}

	/** The text of item i of a popup list. */
	public static String item(android.widget.ListView l,int i)
	{
		return ((android.widget.TextView)l.getAdapter().getView(i,null,null)).getText().toString();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds or the time runs out. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> cond,long ms) throws Exception
	{
		long end=System.currentTimeMillis()+ms;
		while(System.currentTimeMillis()<end)
		{
			idle();
			if(cond.call()) return true;
			// Sleeps briefly so background threads get time to post their work before the next
			// idle.
			Thread.sleep(10);
		}
		return false;
	}
}
