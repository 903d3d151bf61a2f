package com.brivera.brivera;

import static org.junit.Assert.*;

import com.brivera.xml.XML;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	static Chat.RunServer server(ByteArrayOutputStream sent)
	{
		Chat.SERVERWINDOW sw=new Chat.SERVERWINDOW();
		sw.ostr=sent;
		return new Chat.RunServer(RuntimeEnvironment.getApplication(),sw);
	}

	@Test
	public void ircLinesSplitIntoSenderCommandAndParts()
	{
		ByteArrayOutputStream sent=new ByteArrayOutputStream();
		Chat.RunServer r=server(sent);
		Chat.RunServer.SPLITSTRUCT n=r.Split(":irc.test 353 me = #c :@a +b c");
		assertEquals(353,n.nmbr);
		assertEquals("irc.test",n.Sender.n);
		assertEquals("me",n.rmd);
		assertEquals("= #c",n.msg);
		assertEquals("@a +b c",n.stb);
		n=r.Split(":irc.test 005 me CHANLIMIT=#&+:10 NICKLEN=9 :are supported");
		assertEquals("CHANLIMIT=#&+:10 NICKLEN=9",n.msg);
		assertEquals("are supported",n.stb);
		n=r.SplitNumberedMessage(":irc.test 324 me #c +nt");
		assertEquals("#c +nt",n.msg);
		assertEquals("",n.stb);
		assertNull(r.SplitNumberedMessage(":nick!u@h PRIVMSG #c :hi"));
		Chat.RunServer.SPLITSTRUCT p=r.Split(":nick!user@host.test PRIVMSG #c :hi: there");
		assertEquals(0,p.nmbr);
		assertEquals("nick",p.Sender.n);
		assertEquals("user",p.Sender.u);
		assertEquals("host.test",p.Sender.d);
		assertEquals("PRIVMSG",p.msgorcommand);
		assertEquals("#c :hi: there",p.msg);
		assertEquals("hi: there",p.stb);
		assertEquals("Meeting at 10:30 today",r.Split(":n!u@h TOPIC #c :Meeting at 10:30 today").stb);
		assertEquals("#c",r.Split(":n!u@h JOIN :#c").msg);
		assertNull(r.Split("PING :tok"));
		assertEquals("PONG :tok\r\n",sent.toString());
		assertNull(r.Split(""));
	}

	@Test
	public void parseHandlesOnlyCompleteLinesAndKeepsTheRest()
	{
		ByteArrayOutputStream sent=new ByteArrayOutputStream();
		Chat.RunServer r=server(sent);
		Scripts.AllScripts.clear();
		r.Parse("PING :a\r\nPI");
		assertEquals("PONG :a\r\n",sent.toString());
		assertEquals("PI",r.Pending);
		r.Parse("NG");
		assertEquals("PING",r.Pending);
		r.Parse(" :b\r\nPING :c\n");
		assertEquals("PONG :a\r\nPONG :b\r\nPONG :c\r\n",sent.toString());
		assertEquals("",r.Pending);
	}

	@Test
	public void ircFormattingBecomesHtml()
	{
		Settings.IgnoreIRCEffects=false;
		assertEquals("a&lt;b&gt; &amp; &apos;",Chat.estr2("a<b> & '",false,false));
		assertEquals("a&nbsp;b",Chat.estr2("a b",true,false));
		assertEquals("<b>bold</b> <i>it</i>",Chat.estr2("\u0002bold\u0002 \u0016it",false,false));
		assertEquals("<font color=\"#FF0000\">red</font>",Chat.estr2("\u00034red",false,false));
		assertEquals("<font color=\"#FFFFFF\">w</font>",Chat.estr2("\u000300w",false,false));
		assertEquals("<span style= \"background-color: #000000\"><font color=\"#0000FF\">x</font></span>",Chat.estr2("\u000312,1x",false,false));
		assertEquals("<font color=\"#FF0000\">a</font><font color=\"#008000\">b</font>",Chat.estr2("\u00034a\u00033b",false,false));
		assertEquals("<marquee>m</marquee>",Chat.estr2("\u00182m",false,false));
		assertEquals("see <a href=\"http://x.test/?a=1\">http://x.test/?a=1</a>",Chat.estr2("see http://x.test/?a=1",false,false));
		assertEquals(Chat.link("http://x.test")+" or "+Chat.link("http://x.test"),Chat.estr2("http://x.test or http://x.test",false,false));
		Settings.IgnoreIRCEffects=true;
		assertEquals("bold red",Chat.estr2("\u0002bold\u0002 \u00034red",false,false));
		Settings.IgnoreIRCEffects=false;
	}

	@Test
	public void serverAndScriptListsSaveAndLoadBackEqual() throws Exception
	{
		Act_Main m=Host.startMain();
		Chat.SERVER a=new Chat.SERVER();
		a.name="Tom & \"Jerry\" <net>";
		a.address="a.test,b.test";
		a.Port=6697;
		a.nick="tom";
		a.email="t@x";
		a.your_name="Tom T";
		a.password="p'w";
		a.startup="/join #a\n/join #b";
		a.SSL=1;
		Servers.AllServers.clear();
		Servers.AllServers.add(a);
		Servers.AllServers.add(new Chat.SERVER());
		Servers.SaveServers(m);
		Servers.AllServers.clear();
		Servers.LoadTheServers(m);
		assertEquals(2,Servers.AllServers.size());
		Chat.SERVER b=Servers.AllServers.get(0);
		assertEquals(Arrays.asList(a.name,a.address,a.nick,a.email,a.your_name,a.password,a.startup,""+a.Port,""+a.SSL),
			Arrays.asList(b.name,b.address,b.nick,b.email,b.your_name,b.password,b.startup,""+b.Port,""+b.SSL));
		Scripts.SCRIPT s=new Scripts.SCRIPT();
		s.Name="x";
		s.Trigger=".*PRIVMSG.*";
		s.Content="--\nsend(\"/raw <a>\")";
		Scripts.AllScripts.clear();
		Scripts.AllScripts.add(s);
		Scripts.SaveScripts(m);
		Scripts.AllScripts.clear();
		Scripts.LoadTheScripts(m);
		assertEquals(s.Trigger,Scripts.AllScripts.get(0).Trigger);
		assertEquals(s.Content,Scripts.AllScripts.get(0).Content);
		// a document read from text, with names it lacks
		XML x=XML.FromString("<r id=\"1\"><types><t w=\"0\"/><t w=\"5\"/></types></r>");
		assertEquals(1,x.GetRootElement().FindVariableZ("id",true).GetValueInt());
		XML.XMLElement types=x.GetRootElement().FindElementZ("types",true);
		assertEquals(2,types.GetChildrenNum());
		assertEquals(5,types.GetChildren().get(1).FindVariableZ("w",true).GetValueInt());
		assertEquals("",x.GetRootElement().FindElementZ("none",false).FindVariableZ("w",false,false).GetValue());
		assertEquals(0,XML.FromString("not xml").GetRootElement().GetChildrenNum());
	}

	@Test
	public void helpersForWordsAndAddresses()
	{
		assertEquals("hi there",Func.Rejoin("PRIVMSG #a hi there",2," "));
		assertEquals("",Func.Rejoin("one",1," "));
		assertEquals("a b",Func.Rejoin("a b",0," "));
		assertEquals("b,c",Func.Comb(new String[]{"a","b","c"},1,","));
		assertEquals("",Func.Comb(new String[]{"a"},1,","));
		assertEquals("3232235521",Func.IP4ToDCC(new byte[]{(byte)192,(byte)168,0,1}));
		assertNull(Func.IP4ToDCC(new byte[]{1,2,3}));
		assertEquals("192.168.0.1",Func.ConvertIP4(3232235521L));
		assertEquals("255.0.0.7",Func.ConvertIP4(Long.parseLong(Func.IP4ToDCC(new byte[]{(byte)255,0,0,7}))));
		assertEquals(Arrays.asList("a","b"),Func.TokOfTok("a.b.",".".replace(".","\\.")));
		assertEquals(Arrays.asList("x","","y"),Func.TokOfTok("x\n\ny\n","\n"));
	}

	@Test
	public void windowTextIsCutInTwoStages()
	{
		Chat.IRCWINDOW w=new Chat.IRCWINDOW();
		char[] c=new char[150001];
		Arrays.fill(c,'a');
		w.t=new String(c);
		assertFalse(w.PerformLengthCheck());
		assertEquals(150001,w.SplitPoint);
		w.t=w.t+w.t.replace('a','b');
		assertTrue(w.PerformLengthCheck());
		assertEquals(150001,w.t.length());
		assertEquals('b',w.t.charAt(0));
		assertEquals(0,w.SplitPoint);
	}
}
