/*
 * Drives the server list, script list, settings and help screens through their activities. Edits
 * are made by calling each preference's change listener, as the UI does, then written on pause and
 * read back with the static Load methods. The lists are refreshed by pausing and resuming their
 * activity. The settings test restores the defaults it changed and saves them again, because the
 * stored preferences outlive the test.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * Calls the listener directly and asserts it accepts the value; the listener is what records
	 * it.
	 */
	static void change(PreferenceActivity a,String key,Object value)
	{
		Preference p=a.findPreference(key);
		assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p,value));
	}

	/**
	 * List rows are MyListItem objects; n2 is the second text line, such as host:port or /name.
	 */
	static MyListItem row(ListView l,int i)
	{
		return (MyListItem)l.getAdapter().getItem(i);
	}

	@Test
	public void serversListAddEditDeleteAndConnect() throws Exception
	{
		Act_Main m=Host.startMain();
		ActivityController<Servers> c=Robolectric.buildActivity(Servers.class).setup();
		ListView lv=(ListView)c.get().findViewById(android.R.id.list);
		// A fresh start holds one default server, localhost:6667.
		assertEquals(1,lv.getAdapter().getCount());
		assertEquals("localhost:6667",row(lv,0).n2);
		c.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		Intent edit=shadowOf(c.get()).getNextStartedActivity();
		ActivityController<Act_EditServer> e=Robolectric.buildActivity(Act_EditServer.class,edit).setup();
		change(e.get(),"s_name","Home");
		change(e.get(),"s_address","irc.home.test,backup.home.test");
		change(e.get(),"s_port","7000");
		change(e.get(),"s_ssl",true);
		// Pausing the edit screen saves, so LoadTheServers below reads the new entry back as index
		// 1.
		e.pause();
		Servers.LoadTheServers(m);
		assertEquals("Home",Servers.AllServers.get(1).name);
		assertEquals(7000,Servers.AllServers.get(1).Port);
		assertEquals(1,Servers.AllServers.get(1).SSL);
		// Pausing and resuming reloads the list so the new row appears.
		c.pause().resume();
		// Only the first address of the comma-separated list is shown, with the port.
		assertEquals("irc.home.test:7000",row(lv,1).n2);
		lv.getOnItemLongClickListener().onItemLongClick(lv,null,1,1);
		// Item 2 of the long-click popup deletes that server.
		Host.popup().performItemClick(null,2,2);
		Servers.LoadTheServers(m);
		assertEquals(1,Servers.AllServers.size());
		// Clicking a server starts Chat and finishes the list.
		lv.performItemClick(null,0,0);
		assertEquals(Chat.class.getName(),shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void scriptsListAddEditDelete() throws Exception
	{
		Act_Main m=Host.startMain();
		ActivityController<Scripts> c=Robolectric.buildActivity(Scripts.class).setup();
		ListView lv=(ListView)c.get().findViewById(android.R.id.list);
		assertEquals(1,lv.getAdapter().getCount());
		assertEquals("/hello",row(lv,0).n2);
		c.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		ActivityController<Act_EditScript> e=Robolectric.buildActivity(Act_EditScript.class,shadowOf(c.get()).getNextStartedActivity()).setup();
		change(e.get(),"s_name","op");
		// An empty trigger makes the script a named command, shown below as /op.
		change(e.get(),"s_trigger","");
		change(e.get(),"s_content","/mode $channel +o $1\n/msg $1 welcome");
		e.pause();
		Scripts.LoadTheScripts(m);
		assertEquals("op",Scripts.AllScripts.get(1).Name);
		assertEquals("/mode $channel +o $1\n/msg $1 welcome",Scripts.AllScripts.get(1).Content);
		c.pause().resume();
		assertEquals("/op",row(lv,1).n2);
		lv.performItemClick(null,0,0);
		// Item 1 of the row's popup deletes the clicked script, the default at index 0, leaving op
		// at index 0.
		Host.popup().performItemClick(null,1,2);
		Scripts.LoadTheScripts(m);
		assertEquals(1,Scripts.AllScripts.size());
		assertEquals("op",Scripts.AllScripts.get(0).Name);
	}

	@Test
	public void settingsAreSavedOnPauseAndLoadedAtStart() throws Exception
	{
		Act_Main m=Host.startMain();
		ActivityController<Act_Settings> c=Robolectric.buildActivity(Act_Settings.class).setup();
		Act_Settings a=c.get();
		change(a,"s_nick","zed");
		change(a,"s_anick","zed_");
		change(a,"s_font","Monospace");
		change(a,"s_fsize1","21");
		change(a,"s_favorites","#a,#b");
		change(a,"a1",false);
		change(a,"a10",true);
		change(a,"pr_lang","Deutsch");
		c.pause();
		// The values are cleared first so the assertions prove Load reads them from storage.
		Settings.Nick="";
		Settings.TimeStamp=true;
		Func.Favorites="";
		Settings.Load(m);
		assertEquals("zed",Settings.Nick);
		assertEquals("zed_",Settings.AltNick);
		assertEquals("Monospace",Func.FontNameUse);
		assertEquals(21,Func.DefaultFontSize);
		assertEquals("#a,#b",Func.Favorites);
		// a1 unchecked turns time stamps off, and a10 checked turns UseLANIP on.
		assertFalse(Settings.TimeStamp);
		assertTrue(Settings.UseLANIP);
		// Choosing Deutsch stores index 3 and flags a restart.
		assertEquals(3,Settings.LanguageIndex);
		assertTrue(Settings.RestartRequired);
		assertTrue(((CheckBoxPreference)a.findPreference("a2")).isChecked());
		Settings.RestartRequired=false;
		Settings.LanguageIndex=0;
		Settings.UseLANIP=false;
		Settings.TimeStamp=true;
		Settings.Save(m);
	}

	@Test
	public void helpShowsItsPage() throws Exception
	{
		Help h=Robolectric.buildActivity(Help.class).setup().get();
		WebView w=(WebView)h.findViewById(R.id.web1);
		assertEquals("file:///android_asset/html/help.htm",shadowOf(w).getLastLoadedUrl());
		InputStream in=h.getAssets().open("html/help.htm");
		// The \A delimiter makes Scanner return the whole stream as one token.
		assertTrue(new Scanner(in,"UTF-8").useDelimiter("\\A").next().contains("/join #channel"));
	}
}
