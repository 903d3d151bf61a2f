package com.brivera.brivera;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DccChatTest
{
	@Test
	public void offeredChatExchangesLinesBothWays() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		Settings.UseLANIP=true;
		Host.query("bob");
		Chat.ActivateTab(0,0);
		Chat.ch.OptEffects();
		Host.popup().performItemClick(null,3,3);
		String offer=irc.expect("PRIVMSG bob :\u0001DCC CHAT chat ");
		Settings.UseLANIP=false;
		String[] w=offer.replace("\u0001","").split(" ");
		assertEquals(Func.IP4ToDCC(Func.MyLANIP().getAddress()),w[5]);
		Socket peer=new Socket("localhost",Integer.parseInt(w[6]));
		final Chat.SERVERWINDOW dcc=Chat.Connections.get(1);
		assertTrue(dcc.IsDCC);
		peer.getOutputStream().write("hello there\r\n".getBytes());
		assertTrue(Host.waitFor(() -> dcc.ServerText.contains("hello there"),8000));
		Chat.ActivateTab(1,-1);
		Chat.Execute("hi back",-1,-1);
		assertEquals("hi back",new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine());
		peer.close();
		irc.close();
	}

	@Test
	public void acceptedOfferConnectsAndExchangesLines() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		FakeIrc peer=new FakeIrc();
		irc.send(":bob!u@h PRIVMSG me :\u0001DCC CHAT chat "+Host.loopback()+" "+peer.port()+"\u0001");
		Host.answerYes(Chat.ls(R.string.dccchat));
		final Chat.SERVERWINDOW dcc=Chat.Connections.get(1);
		assertEquals("bob",dcc.s.name);
		peer.send("hello");
		assertTrue(Host.waitFor(() -> dcc.ServerText.contains("&lt;bob&gt;</b> hello"),8000));
		Chat.ActivateTab(1,-1);
		Chat.Execute("/hi",-1,-1);
		assertEquals("/hi",peer.expect("/HI"));
		peer.close();
		irc.close();
	}
}
