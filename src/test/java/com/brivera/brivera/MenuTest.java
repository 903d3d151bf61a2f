package com.brivera.brivera;

import static org.junit.Assert.*;

import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	static void pick(int... path) throws Exception
	{
		for(int p:path) Host.popup().performItemClick(null,p,p);
	}

	@Test
	public void textEffectsServerAndWindowMenus() throws Exception
	{
		FakeIrc irc=Host.online("/join #test");
		final Chat.IRCWINDOW w=Host.join(irc,"#test","me bob");
		Chat c=Chat.ch;
		Chat.edt.setText("x");
		c.TextEffects();
		pick(0,0);
		c.TextEffects();
		pick(1,4);
		assertEquals("x\u0002\u00035",Chat.edt.getText().toString());
		c.TextEffects();
		pick(2);
		assertTrue(Chat.IsPaused);
		c.TextEffects();
		pick(3);
		assertFalse(Chat.IsPaused);
		assertEquals("",w.t);
		c.TextEffects();
		pick(5,3);
		assertSame(Func.Themes.get(3),Func.CurrentTheme);
		// window menu of a channel: toggle the nick list, then leave
		c.OptEffects();
		ListView l=Host.popup();
		assertEquals(3,l.getAdapter().getCount());
		l.performItemClick(null,0,0);
		assertTrue(((ChatLayout)c.findViewById(R.id.layout)).VisibleRight);
		assertTrue(w.RememberVisibleNL);
		c.OptEffects();
		pick(1);
		assertEquals("PART :#test",irc.expect("PART"));
		// server menu: save the chat to logs/, then the channel list
		assertEquals(-1,Chat.CurrentActive.iwnd);
		File logs=new File(Func.GetStorageRoot(c),"logs");
		c.OptEffects();
		pick(2);
		assertEquals(1,logs.list().length);
		c.OptEffects();
		pick(1);
		assertEquals("list",irc.expect("LIST"));
		c.OptEffects();
		pick(6);
		assertTrue(irc.expect("QUIT").startsWith("QUIT :"));
		Func.CurrentTheme=Func.Themes.get(0);
		Settings.CTheme=0;
		irc.close();
	}
}
