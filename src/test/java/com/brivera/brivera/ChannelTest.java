/*
 * Drives channel handling through a fake server. It joins through the popup's typed-channel dialog
 * and fills the nick list from a NAMES reply. It then follows JOIN, PART, NICK, KICK, TOPIC,
 * INVITE and QUIT. It also checks the nick popup's op command and favorite toggling. Finally,
 * NAMES replies from two connections arriving interleaved must each land in their own channel.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest
{
	@Test
	public void joinPopupJoinsTypedChannelAndNickListFollowsEvents() throws Exception
	{
		FakeIrc irc=Host.online("");
		ListView p=Host.popup();
		p.performItemClick(null,0,0);
		android.app.AlertDialog ask=ShadowAlertDialog.getLatestAlertDialog();
		((EditText)org.robolectric.Shadows.shadowOf(ask).getView()).setText("test");
		ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("join #test",irc.expect("JOIN"));
		irc.send(":me!u@h JOIN :#test");
		irc.send(":srv 353 me = #test :me +bob @zed amy");
		irc.send(":srv 366 me #test :End of NAMES list");
		Chat.SERVERWINDOW sw=Chat.Connections.get(0);
		// The list sorts operators before voiced nicks before plain ones, so from me +bob @zed amy
		// the first three are @zed, +bob, me.
		assertTrue(Host.waitFor(() -> Chat.ch.NickListAdapter.getCount()==4 && Chat.ch.NickListAdapter.getItem(0).n1.equals("@zed"),8000));
		assertEquals("@zed",Chat.ch.NickListAdapter.getItem(0).n1);
		assertEquals("+bob",Chat.ch.NickListAdapter.getItem(1).n1);
		assertEquals("me",Chat.ch.NickListAdapter.getItem(2).n1);
		irc.send(":kim!u@h JOIN :#test");
		irc.send(":amy!u@h PART #test :");
		irc.send(":bob!u@h NICK :rob");
		irc.send(":zed!u@h KICK #test kim :bye");
		irc.send(":zed!u@h TOPIC #test :new topic");
		irc.send(":zed!u@h INVITE me #other");
		irc.send(":zed!u@h QUIT :gone");
		final Chat.IRCWINDOW w=sw.Windows.get(0);
		// Tracing the events: kim joins then is kicked, amy parts, bob becomes rob and zed quits,
		// leaving +rob and me. The QUIT text is waited for because it comes last.
		assertTrue(Host.waitFor(() -> w.names.size()==2 && w.t.contains("gone"),8000));
		assertEquals("+rob",w.names.get(0).nn());
		assertEquals("me",w.names.get(1).nn());
		assertEquals("new topic",w.topic);
		assertTrue(w.t.contains("amy</b> "+Chat.ls(R.string.left)+" <b>#test<"));
		// An INVITE shows in the server window as an underlined channel: link rather than in the
		// channel.
		assertTrue(sw.ServerText.contains("\"channel:other\" STYLE=\"text-decoration: underline\">#other<"));
		// the nick popup: operations, then +@
		Chat.rightl.performItemClick(Chat.rightl,0,0);
		Host.popup().performItemClick(null,0,0);
		Host.popup().performItemClick(null,0,0);
		assertEquals("MODE #test +o rob",irc.expect("MODE #test +o"));
		// Cleared first so the toggle starts from no favorites; two toggles must add the channel
		// and then remove it again.
		Func.Favorites="";
		Chat.ToggleFavorite();
		assertEquals("#test",Func.Favorites);
		Chat.ToggleFavorite();
		assertEquals("",Func.Favorites);
		// two connections' names lists at the same time each fill their own channel
		FakeIrc other=new FakeIrc();
		Chat.Execute("/server localhost "+other.port(),0,-1);
		other.expect("NICK");
		other.send(":srv 001 me :Welcome");
		other.send(":me!u@h JOIN :#two");
		final Chat.SERVERWINDOW sw2=Chat.Connections.get(1);
		assertTrue(Host.waitFor(() -> sw2.FindWindowFromName("#two")!=-1,8000));
		irc.send(":srv 353 me = #test :me ann");
		// Waits until the first connection holds a half-received list, so the second connection's
		// whole NAMES exchange happens in the middle of it.
		assertTrue(Host.waitFor(() -> sw.rs.ForNamesList!=null,8000));
		other.send(":srv 353 me = #two :me cy");
		other.send(":srv 366 me #two :End of NAMES list");
		assertTrue(Host.waitFor(() -> sw2.rs.ForNamesList==null && sw2.Windows.get(0).names.size()==2,8000));
		irc.send(":srv 366 me #test :End of NAMES list");
		assertTrue(Host.waitFor(() -> sw.rs.ForNamesList==null,8000));
		assertEquals(2,w.names.size());
		other.close();
		irc.close();
	}
}
