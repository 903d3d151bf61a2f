package com.brivera.brivera;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliasTest
{
	@Test
	public void clientCommandsOfDefaultAlias() throws Exception
	{
		FakeIrc irc=Host.online("/join #test");
		final Chat.IRCWINDOW w=Host.join(irc,"#test","me bob");
		final Chat.SERVERWINDOW sw=Chat.Connections.get(0);
		Chat.Execute("/ctcp bob PING 1",-1,-1);
		assertEquals("privmsg bob :\u0001PING 1\u0001",irc.expect("PRIVMSG"));
		Chat.Execute("/me waves",-1,-1);
		assertEquals("privmsg #test :\u0001ACTION waves\u0001",irc.expect("PRIVMSG"));
		assertTrue(w.t.contains("*me</b> waves"));
		Chat.Execute("/msg bob hi you",-1,-1);
		assertEquals("PRIVMSG bob :hi you",irc.expect("PRIVMSG"));
		Chat.Execute("/raw WHO #test",-1,-1);
		assertEquals("WHO #test",irc.expect("WHO"));
		Chat.Execute("/join foo",-1,-1);
		assertEquals("join #foo",irc.expect("JOIN"));
		Chat.Execute("/nick other",-1,-1);
		assertEquals("nick other",irc.expect("NICK"));
		Chat.Execute("/charset ISO-8859-1",-1,-1);
		assertEquals("ISO-8859-1",sw.cset);
		assertTrue(w.t.contains("CharSet set to: ISO-8859-1"));
		Chat.Execute("/addtext #test a note",-1,-1);
		assertTrue(w.t.contains("a note<br>"));
		Chat.Execute("/display $ PING x",-1,-1);
		assertEquals("PING x",irc.expect("PING"));
		Chat.Execute("/ignore +bob",-1,-1);
		Chat.Execute("/ignore bob",-1,-1);
		assertEquals(1,sw.IgnoreNicks.size());
		Chat.Execute("/ignore",-1,-1);
		assertTrue(sw.ServerText.contains(" bob<br>"));
		Chat.Execute("/ignore -BOB",-1,-1);
		assertTrue(sw.IgnoreNicks.isEmpty());
		Chat.Execute("/theme 4",-1,-1);
		assertSame(Func.Themes.get(3),Func.CurrentTheme);
		Host.idle();
		assertEquals(0,Chat.CurrentActive.iwnd);
		Chat.Execute("/theme 9",-1,-1);
		assertSame(Func.Themes.get(3),Func.CurrentTheme);
		Host.query("bob");
		assertEquals(1,sw.FindWindowFromName("bob"));
		Chat.Execute("/close bob",-1,-1);
		assertEquals(-1,sw.FindWindowFromName("bob"));
		Chat.ActivateTab(0,0);
		Chat.Execute("/close",-1,-1);
		assertEquals("PART #test",irc.expect("PART"));
		assertTrue(sw.Windows.isEmpty());
		Chat.Execute("/reconnect",-1,-1);
		assertNotNull(irc.expect("USER"));
		assertNotNull(irc.expect("NICK"));
		assertSame(sw,Chat.Connections.get(0));
		FakeIrc other=new FakeIrc();
		Chat.Execute("/server localhost "+other.port(),-1,-1);
		assertNotNull(other.expect("USER"));
		assertEquals(2,Chat.Connections.size());
		assertEquals("localhost",Chat.Connections.get(1).s.name);
		sw.AddSend("PING mark\r\n");
		assertEquals("PING mark",irc.expect(""));
		Chat.Execute("/disconnect",-1,-1);
		assertTrue(Host.waitFor(() -> Chat.Connections.get(1).ServerText.contains(Chat.ls(R.string.disconnected)),8000));
		other.close();
		irc.close();
	}
}
