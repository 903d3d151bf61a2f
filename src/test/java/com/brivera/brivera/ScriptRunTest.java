/*
 * Runs user scripts against fake IRC servers: named commands with $ parameters, multi-line
 * commands, Lua scripts, and regex triggers matched against raw server lines. Scripts live in the
 * static Scripts.AllScripts list, which is cleared first. The second part checks that a trigger's
 * reply goes back to the connection the line came from, not the one in view.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptRunTest
{
	/**
	 * Adds the script to the global list, so it is live at once.
	 */
	static Scripts.SCRIPT script(String name,String trigger,String content)
	{
		Scripts.SCRIPT s=new Scripts.SCRIPT();
		s.Name=name;
		s.Trigger=trigger;
		s.Content=content;
		Scripts.AllScripts.add(s);
		return s;
	}

	@Test
	public void namedPlainLuaAndTriggerScriptsRun() throws Exception
	{
		FakeIrc irc=Host.online("/join #test");
		Host.join(irc,"#test","me bob");
		Scripts.AllScripts.clear();
		// For "/GREET bob a b": $1 is bob, $2* is "a b", $nick me, $server/$rserver Test/srv,
		// $channel and $target #test, and the absent $4 and $9 become empty.
		script("greet","","/msg $1 hi $1, $2* from $nick on $server/$rserver in $channel to $target$4$9");
		script("two","","/join #a\n/join #b");
		// Content starting with "-- Lua" runs as Lua; send(true, nil) sends "true" and "nil" as
		// channel text.
		script("lua","","-- Lua\nfor i=1,2 do send(\"/join #x\"..i) end\nsend(true, nil)");
		script("pong",":\\S+ (PRIVMSG #test|NOTICE me) :!ping.*","/msg #test pong");
		// Uppercase GREET still runs greet, so names match regardless of case.
		Chat.Execute("/GREET bob a b",-1,-1);
		assertEquals("PRIVMSG bob :hi bob, a b from me on Test/srv in #test to #test",irc.expect("PRIVMSG"));
		Chat.Execute("/two",-1,-1);
		assertEquals("join #a",irc.expect("JOIN"));
		assertEquals("join #b",irc.expect("JOIN"));
		Chat.Execute("/lua",-1,-1);
		assertEquals("join #x1",irc.expect("JOIN"));
		assertEquals("join #x2",irc.expect("JOIN"));
		assertEquals("PRIVMSG #test :true",irc.expect("PRIVMSG"));
		assertEquals("PRIVMSG #test :nil",irc.expect("PRIVMSG"));
		irc.send(":bob!u@h PRIVMSG #test :!ping me");
		assertEquals("PRIVMSG #test :pong",irc.expect("PRIVMSG"));
		// This NOTICE goes to #test, not me, so it matches no trigger; waiting for "done" proves
		// it was handled without a reply.
		irc.send(":bob!u@h NOTICE #test :!ping me");
		irc.send(":bob!u@h PRIVMSG #test :done");
		assertTrue(Host.waitFor(() -> Chat.Connections.get(0).Windows.get(0).t.contains("done"),8000));
		assertTrue(irc.got.isEmpty());
		// a trigger line from a second connection is answered there, with the first in view
		script("luapong",":\\S+ NOTICE me :!lua.*","-- Lua\nsend(\"/msg #test lpong\")");
		FakeIrc other=new FakeIrc();
		Chat.Execute("/server localhost "+other.port(),-1,-1);
		assertNotNull(other.expect("NICK"));
		Host.idle();
		Chat.ActivateTab(0,0);
		Host.idle();
		assertEquals(0,Chat.CurrentActive.isrv);
		other.send(":srv NOTICE me :!lua me");
		assertEquals("PRIVMSG #test :lpong",other.expect("PRIVMSG"));
		other.send(":srv NOTICE me :!ping me");
		assertEquals("PRIVMSG #test :pong",other.expect("PRIVMSG"));
		assertTrue(irc.got.isEmpty());
		other.close();
		irc.close();
	}
}
