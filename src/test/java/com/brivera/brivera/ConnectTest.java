/*
 * Checks registration against a fake server: USER and NICK are built from the settings and PING
 * gets a PONG. Two 433 replies bring the alternative nick and then a generated one. The join popup
 * appears once the MOTD ends.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest
{
	@Test
	public void registersAnswersPingFallsBackOnNickInUseAndOffersJoinAfterMotd() throws Exception
	{
		Act_Main m=Host.startMain();
		Settings.Nick="me";
		Settings.AltNick="me2";
		Settings.User="zu";
		Settings.Name="Zed Real";
		FakeIrc irc=Host.connect(m);
		assertEquals("USER zu 0 0 :Zed Real",irc.expect("USER "));
		assertEquals("NICK me",irc.expect("NICK"));
		irc.send("NOTICE AUTH :*** <b>Looking</b> up");
		irc.send("PING :abc");
		assertEquals("PONG :abc",irc.expect("PONG"));
		irc.send(":srv 433 * me :Nickname is already in use");
		assertEquals("NICK me2",irc.expect("NICK"));
		irc.send(":srv 433 * me2 :Nickname is already in use");
		// With both configured nicks taken, the client falls back to n followed by digits.
		assertTrue(irc.expect("NICK").matches("NICK n\\d+"));
		irc.send(":srv 001 me2 :Welcome to the test net");
		irc.send(":srv 375 me2 :- srv Message of the day -");
		irc.send(":srv 372 me2 :- behave");
		irc.send(":srv 376 me2 :End of MOTD");
		assertEquals(Chat.ls(R.string.typechannel),Host.item(Host.popup(),0));
		Chat.SERVERWINDOW sw=Chat.Connections.get(0);
		assertEquals("me2",sw.s.nick);
		assertEquals("srv",sw.rsname);
		assertTrue(sw.ServerText.contains("behave"));
		// Server notice text is HTML-escaped, so its tags show literally instead of being
		// rendered.
		assertTrue(sw.ServerText.contains("*** &lt;b&gt;Looking&lt;/b&gt; up<br>"));
		irc.close();
	}
}
