/*
 * Feeds LIST replies from a fake server and checks the HTML of the resulting *list window: busier
 * channels come first, 1-user channels are dropped, names are escaped, and a very long list is cut
 * once channels drop to a small user count.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTest
{
	/**
	 * Ends the list with 323, waits up to 8 s for a *list window marked IsList, then waits past
	 * its one-second timer so the returned text is final.
	 */
	static Chat.IRCWINDOW listWindow(FakeIrc irc) throws Exception
	{
		irc.send(":srv 323 me :End of LIST");
		final Chat.SERVERWINDOW sw=Chat.Connections.get(0);
		assertTrue(Host.waitFor(() -> sw.FindWindowFromName("*list")!=-1 && sw.Windows.get(sw.FindWindowFromName("*list")).IsList,8000));
		// the new window's timer activates it again a second later
		Thread.sleep(1100);
		Host.idle();
		return sw.Windows.get(sw.FindWindowFromName("*list"));
	}

	@Test
	public void channelListOpensSortedWindowWithLinks() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		Chat.Execute("/list",-1,-1);
		assertEquals("list",irc.expect("LIST"));
		irc.send(":srv 321 me Channel :Users  Name");
		irc.send(":srv 322 me #small 1 :only one");
		irc.send(":srv 322 me #mid 7 :middle");
		irc.send(":srv 322 me #big 50 :the big one");
		irc.send(":srv 322 me &SERVER 2 :Server Messages");
		String t=listWindow(irc).t;
		// #big (50 users) before #mid (7) shows sorting by user count, highest first.
		assertTrue(t.indexOf("channel:big")<t.indexOf("channel:mid"));
		assertTrue(t.contains("<td>50</td><td>the big one</td>"));
		assertTrue(t.contains("channel:&amp;SERVER"));
		assertFalse(t.contains("#small"));
		// The gathered entries are cleared once the window is built.
		assertTrue(Chat.ChannelsInList.isEmpty());
		irc.close();
	}

	@Test
	public void largeListIsCutAtTheFirstSmallChannel() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		StringBuilder b=new StringBuilder();
		for(int i=0;i<995;i++) b.append(":srv 322 me #c").append(i).append(" 9 :x\r\n");
		for(int i=0;i<10;i++) b.append(":srv 322 me #s").append(i).append(" 3 :x\r\n");
		irc.send(b.toString().trim());
		String t=listWindow(irc).t;
		// All 995 channels with 9 users are kept, but the first 3-user one is not.
		assertTrue(t.contains("channel:c994"));
		assertFalse(t.contains("channel:s0"));
		irc.close();
	}
}
