package com.brivera.brivera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageTest
{
	@Test
	public void sendsAndReceivesMessagesOpensQueriesAnswersVersionAndNotifiesInBackground() throws Exception
	{
		FakeIrc irc=Host.online("/join #test");
		final Chat.IRCWINDOW w=Host.join(irc,"#test","me bob");
		Chat.Execute("hello all",-1,-1);
		assertEquals("PRIVMSG #test :hello all",irc.expect("PRIVMSG"));
		assertTrue(w.t.contains("hello all"));
		irc.send(":bob!u@h PRIVMSG #test :hi there");
		irc.send(":bob!u@h PRIVMSG #test :\u0001ACTION waves\u0001");
		irc.send(":bob!u@h PRIVMSG #test word");
		assertTrue(Host.waitFor(() -> w.t.contains("hi there") && w.t.contains("*bob</b> waves") && w.t.contains(" word<br>"),8000));
		irc.send(":bob!u@h PRIVMSG me :\u0001VERSION\u0001");
		assertTrue(irc.expect("NOTICE bob :\u0001VERSION").contains("BriveRa"));
		final Chat.SERVERWINDOW sw=Chat.Connections.get(0);
		irc.send(":bob!u@h PRIVMSG me :psst");
		assertTrue(Host.waitFor(() -> sw.FindWindowFromName("bob")!=-1 && Chat.CurrentActive.iwnd==sw.FindWindowFromName("bob"),8000));
		assertTrue(sw.Windows.get(sw.FindWindowFromName("bob")).t.contains("psst"));
		// a line for a window that is not active lights its tab: yellow when it names me
		irc.send(":bob!u@h PRIVMSG #test :me, look");
		assertTrue(Host.waitFor(() -> ((Chat.TabObject)Chat.FindActionBarTab(0,0).getTag()).oldicon==R.drawable.yellow16,8000));
		// once read and left, a plain line lights it red
		Chat.ActivateTab(0,0);
		Chat.ActivateTab(0,1);
		irc.send(":bob!u@h PRIVMSG #test :plain");
		assertTrue(Host.waitFor(() -> ((Chat.TabObject)Chat.FindActionBarTab(0,0).getTag()).oldicon==R.drawable.red16,8000));
		// in the background a message updates the notification and the widget
		android.appwidget.AppWidgetManager awm=android.appwidget.AppWidgetManager.getInstance(Chat.ch);
		assertNotNull(shadowOf(awm).getViewFor(shadowOf(awm).createWidget(Wp.class,R.layout.wp)).findViewById(R.id.r_image));
		Host.chat.pause();
		NotificationManager nm=(NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n=shadowOf(nm).getNotification(1);
		assertEquals(3,n.actions.length);
		irc.send(":bob!u@h PRIVMSG #test :anyone?");
		assertTrue(Host.waitFor(() -> Wp.str!=null && Wp.str[0].equals("bob - anyone?"),8000));
		android.view.View widget=Wp.GetViews(RuntimeEnvironment.getApplication()).apply(RuntimeEnvironment.getApplication(),null);
		assertEquals("bob - anyone?",((android.widget.TextView)widget.findViewById(R.id.r1)).getText().toString());
		irc.close();
	}
}
