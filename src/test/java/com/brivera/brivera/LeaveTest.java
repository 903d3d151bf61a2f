/*
 * Drives leaving through the back key's popups and through the notification's actions against fake
 * IRC servers. The first test parts a channel, sends the app home, then disconnects every
 * connection, including two on a server that never answers QUIT. The second sends the three
 * notification intents in turn. Both depend on static state in Chat and must restore it.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest
{
	/**
	 * Sends a back key-down to the Chat activity held in Chat.ch.
	 */
	static void back()
	{
		Chat.ch.onKeyDown(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backLeavesTheChannelGoesToBackgroundAndDisconnectFinishesChat() throws Exception
	{
		FakeIrc irc=Host.online("/join #test");
		Host.join(irc,"#test","me");
		Chat c=Chat.ch;
		back();
		// With a channel active, item 0 of the back popup parts it; the next assertions show the
		// PART is sent and the window removed.
		Host.popup().performItemClick(null,0,0);
		assertEquals("PART :#test",irc.expect("PART"));
		assertTrue(Chat.Connections.get(0).Windows.isEmpty());
		back();
		// With only the server window left, item 1 starts the home screen.
		Host.popup().performItemClick(null,1,1);
		assertTrue(shadowOf(c).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// three connections, two on a server that never answers QUIT
		FakeIrc slow=new FakeIrc();
		for(int i=0;i<2;i++)
		{
			Chat.Execute("/server localhost "+slow.port(),0,-1);
			assertNotNull(slow.expect("NICK"));
		}
		// a connection's thread lights its tab just before the timer removes that connection
		Thread lit=new Thread(() -> Chat.Hilite(2,-1,1));
		lit.start();
		lit.join();
		Chat.ServerQuit(2);
		Chat.ActivateTab(0,-1);
		Host.idle();
		// Disconnect, All
		back();
		Host.popup().performItemClick(null,0,0);
		Host.popup().performItemClick(null,1,1);
		assertTrue(irc.expect("QUIT").startsWith("QUIT :"));
		// 30 rounds of 100 ms looper time plus 20 ms real sleep give the connection threads and
		// timers about 3 simulated seconds to end all three connections.
		for(int i=0;i<30;i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(Chat.Connections.isEmpty());
		assertTrue(c.isFinishing());
		slow.close();
		irc.close();
	}

	@Test
	public void notificationActionsSleepIgnoreAndDisconnect() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		Host.chat.pause();
		NotificationManager nm=(NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the notification shown while paused; it carries the three actions used below.
		Notification n=shadowOf(nm).getNotification(1);
		n.actions[1].actionIntent.send();
		Host.idle();
		// Action 1 sets 300 seconds and action 2 sets 86400.
		assertEquals(300,Chat.IgnoreSecondsTimeout);
		n.actions[2].actionIntent.send();
		Host.idle();
		assertEquals(86400,Chat.IgnoreSecondsTimeout);
		Wp.str=null;
		Chat.AddBadge("bob - hi",true);
		// While ignoring, a new badge leaves the widget's text unset.
		assertNull(Wp.str);
		n.actions[0].actionIntent.send();
		Host.idle();
		assertTrue(irc.expect("QUIT").startsWith("QUIT :"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Chat.Connections.isEmpty());
		// Stops the timer and clears the timeout so later tests are not left ignoring messages.
		NotificationResponse.cdt.cancel();
		Chat.IgnoreSecondsTimeout=0;
		irc.close();
	}
}
