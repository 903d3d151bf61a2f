package com.brivera.brivera;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.widget.AutoCompleteTextView;
import com.brivera.ads.ADS;
import java.util.ArrayList;
import java.util.Random;

public class Chat extends ActionBarActivity  {
	public static Chat ch;
	public static ADS ads=null;
	public static Random rand = new Random();
	public static AutoCompleteTextView edt=null;
	public static boolean IsPaused=false;
	public static int IgnoreSecondsTimeout=0;
	public static ArrayList<SERVERWINDOW> Connections = new ArrayList<SERVERWINDOW>(0);
	public static ACTIVEWINDOW CurrentActive = new ACTIVEWINDOW();
	public String FinalPickFile=null;
	MySimpleAdapter NickListAdapter=null;

	public static class IRCHISTORY
	{
		/**
		 * Browse position in h; 0 is the newest line.
		 */
		int idx;
		ArrayList<String> h = new ArrayList<String>(0);
	}

	public static class IRCUSER
	{
		public String u=new String();
		public String n=new String();
		public String altn=new String();
		public String d=new String();
	}

	public static class SERVER
	{
		int SSL;
		String name;
		String address;
		int Port;
		String nick;
		String email;
		String your_name;
		String password;
		String startup;
		public SERVER() { SSL=0; name = new String(); address = new String(); Port=0; nick = new String(); email = new String(); your_name=new String(); password=new String(); startup= new String(); }
		public SERVER(SERVER s) { SSL=s.SSL; name = new String(s.name); address = new String(s.address); Port=s.Port; nick = new String(s.nick); email = new String(s.email); your_name=new String(s.your_name); password=new String(s.password); startup= new String(s.startup); }
	}

	// Fills the nick list with the names of the active channel; ignored nicks are grayed out.
	public void CreateRightList(boolean Keep)
	{
		// The adapter is created on first use. If it still cannot be created, the list is left
		// untouched.
		if (NickListAdapter==null) CreateRightListOnce();
		if (NickListAdapter==null) return;
		try
		{
			ArrayList<MyListItem> list = NickListAdapter.Items;
			list.clear();
			// For no server, no window or a non-channel window, the list is shown empty.
			if (CurrentActive.isrv==-1 || CurrentActive.isrv>=Connections.size())
			{
				NickListAdapter.notifyDataSetChanged();
				return;
			}
			SERVERWINDOW sw = Connections.get(CurrentActive.isrv);
			if (CurrentActive.iwnd==-1 || CurrentActive.iwnd>=sw.Windows.size())
			{
				NickListAdapter.notifyDataSetChanged();
				return;
			}

			IRCWINDOW w = sw.Windows.get(CurrentActive.iwnd);
			if (w.IsChannel()==false)
			{
				NickListAdapter.notifyDataSetChanged();
				return;
			}

			for (int y=0; y<w.names.size(); y++)
			{
				IRCNAME nn = w.names.get(y);
				MyListItem li2 = new MyListItem();
				li2.c1 = Color.BLACK;
				li2.n1 = nn.nn();
				if (nn.IsO()!=0)
					li2.c1 = Func.CurrentTheme.GetCo(Func.CurrentTheme.info);
				else
					li2.c1 = Func.CurrentTheme.GetCo(Func.CurrentTheme.text);

				li2.sz1 = Func.DefaultFontSizeList;

				// The ignored color is applied last, so it overrides the operator color.
				for (int i=0; i<sw.IgnoreNicks.size(); i++)
					if (sw.IgnoreNicks.get(i).equalsIgnoreCase(nn.nn()))
						li2.c1 = Func.CurrentTheme.GetCo(Func.CurrentTheme.gray);
				list.add(li2);
			}
			NickListAdapter.notifyDataSetChanged();
		}
		catch (Throwable e)
		{
		}
	}

	public static void ReleasePause()
	{
		// The action bar is only refreshed when the pause flag actually changes.
		if (IsPaused)
		{
			IsPaused=false;
			UpdateActionBar();
		}
	}

	// Switches to the server tab (widx==-1) or to one of its windows, saving the pending input of the previous one.
	public static void ActivateTab(int index, int widx)
	{
		ReleasePause();
		if (index<0 || index>=Connections.size()) return;
		SERVERWINDOW sw = Connections.get(index);
		// A window index past the end opens the server tab.
		if (widx!=-1 && widx>=sw.Windows.size())
			widx=-1;
		if (sw.rs==null) return;
		boolean MainT = false;
		// The edit box is only read on the main thread, since Android views belong to the UI
		// thread. Calls from other threads lose the unsent text.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			MainT = true;
		try
		{
			if (MainT && CurrentActive.isrv>=0 && CurrentActive.isrv<Connections.size())
			{
				SERVERWINDOW sw4 = Connections.get(CurrentActive.isrv);
				if (CurrentActive.iwnd!=-1 && CurrentActive.iwnd<sw4.Windows.size())
					sw4.Windows.get(CurrentActive.iwnd).PendingInput = edt.getEditableText().toString();
				else
					sw4.PendingInput = edt.getEditableText().toString();
			}
		}
		catch (Throwable e)
		{
		}
		// The active indices change only after the previous window's pending input has been saved,
		// so the text is stored under the window being left.
		CurrentActive.isrv=index;
		CurrentActive.iwnd=widx;
		ActivateActionBar(index, widx);
		if (widx==-1)
		{
			sw.rs.SetTitle(sw.s.name);
			ChatLayout c = (ChatLayout)ch.findViewById(R.id.layout);
			if (c.VisibleRight || c.VisibleLeft)
			{
				c.VisibleRight=false;
				c.VisibleLeft=false;
				ch.ForVisibleRightSB();
				RequestLayoutChange();
			}
			String h = Func.GetHTMLPrefix();
			h = h + sw.ServerText;
			h = h + Func.GetHTMLSuffix();
			sw.rs.SetEditFromThread(sw.PendingInput);
			sw.rs.LoadHtml(h);
		}
		else
		{
			IRCWINDOW wi = sw.Windows.get(widx);
			ChatLayout c = (ChatLayout)ch.findViewById(R.id.layout);
			c.VisibleRight=false;
			c.VisibleLeft=false;
			// Nick list visibility is only restored for channels and only on the main thread.
			// Other windows always hide both side panels.
			if (MainT && wi.IsChannel())
				c.VisibleRight = wi.RememberVisibleNL;
			ch.ForVisibleRightSB();
			RequestLayoutChange();
			sw.rs.SetTitle(wi.n);
			sw.rs.SetEditFromThread(wi.PendingInput);
			String h = Func.GetHTMLPrefix();
			h = h + wi.t;
			h = h + Func.GetHTMLSuffix();
			if (sw.rs!=null)
				sw.rs.LoadHtml(h, wi.IsList);
		}
		UpdateList(false);
	}

	public static String ls(int id)
	{
		// Returns an empty string before the main context is set.
		if (Act_Main.ct==null) return new String("");
		return Act_Main.ct.getString(id);
	}

	public static String GetStringForActiveWindow()
	{
		// Returns null when no server is active. Otherwise the server text is used when no window
		// is active.
		if (CurrentActive.isrv==-1 || CurrentActive.isrv>=Connections.size()) return null;
		SERVERWINDOW sw = Connections.get(CurrentActive.isrv);
		if (CurrentActive.iwnd!=-1 && CurrentActive.iwnd<sw.Windows.size())
			return String.format("%s%s%s", Func.GetHTMLPrefix(), sw.Windows.get(CurrentActive.iwnd).t, Func.GetHTMLSuffix());
		return String.format("%s%s%s", Func.GetHTMLPrefix(), sw.ServerText, Func.GetHTMLSuffix());
	}

	public static String GetNewNick(String oldn, int err)
	{
		String n = new String();
		return n;
	}

	// Builds the user details from the settings, with random defaults for empty values.
	public static IRCUSER GetMyDetails()
	{
		IRCUSER u = new IRCUSER();
		u.n = new String(Settings.Nick);
		u.altn = new String(Settings.AltNick);
		u.u = new String(Settings.User);
		u.d = new String(Settings.Name);
		if (u.n.length()==0)
			u.n = String.format("n%d", rand.nextInt(10000));
		if (u.altn.length()==0)
			u.altn = String.format("chat%d", rand.nextInt(10000));
		if (u.u.length()==0)
			u.u = String.format("user%d", rand.nextInt(10000));
		if (u.d.length()==0)
			u.d = String.format("d%d", rand.nextInt(10000));
		return u;
	}

	// Expands client-side commands; returns the line still to be sent, or an empty string if handled here.
	public static String DefaultAlias(String a)
	{
		if (a==null) return "";
		if (a.length()==0 || a.charAt(0)!='/' || CurrentActive.isrv>=Connections.size()) return a;

		SERVERWINDOW sw = Connections.get(CurrentActive.isrv);
		IRCWINDOW wi = null;
		if (CurrentActive.iwnd!=-1 && CurrentActive.iwnd<sw.Windows.size())
			wi = sw.Windows.get(CurrentActive.iwnd);
		String[] stx = a.split(" ");
		String first = stx[0].toLowerCase();
		int nits = stx.length;

		if (first.equalsIgnoreCase("/ctcp") && stx.length>1)
		{
			String xy = String.format("/privmsg %s :%c%s%c", stx[1], 1, Func.Rejoin(a, 2, " "), 1);
			a = xy;
		}
		else if (first.equalsIgnoreCase("/me") && nits>=2 && wi!=null)
		{
			String jx = Func.Rejoin(a, 1, " ");
			String xy = String.format("/privmsg %s :%cACTION %s%c", wi.n, 1, jx, 1);
			AddOrHilite(CurrentActive.isrv, CurrentActive.iwnd, String.format("<span class=\"xinfo\"><b>*%s</b> %s</span><br>", sw.s.nick, jx), true);
			a = xy;
		}
		else if (first.equalsIgnoreCase("/query") && nits>=2)
		{
			int ix = sw.FindWindowFromName(stx[1]);
			if (ix!=-1)
				ActivateTab(CurrentActive.isrv, ix);
			else
				CreateQuery(CurrentActive.isrv, stx[1]);
			a = "";
		}
		else if (first.equalsIgnoreCase("/theme") && nits>=2)
		{
			// Theme numbers are 1-based: "/theme 1" selects the first theme. Out-of-range numbers
			// are swallowed without effect.
			int ix = Func.iv(stx[1])-1;
			if (ix>=0 && ix<Func.Themes.size())
			{
				Func.CurrentTheme = Func.Themes.get(ix);
				Settings.CTheme = ix;
				Settings.Save(ch);
				// The tab is reloaded so the page is rebuilt with the new theme's colors.
				ActivateTab(CurrentActive.isrv, CurrentActive.iwnd);
				ApplyColors();
			}
			a = "";
		}
		else if (first.equalsIgnoreCase("/raw") || first.equalsIgnoreCase("/quote"))
		{
			sw.AddSend(String.format("%s\r\n", Func.Rejoin(a, 1, " ")));
			a = "";
		}
		else if (first.equalsIgnoreCase("/msg") && nits>=3)
		{
			a = String.format("/PRIVMSG %s :%s", stx[1], Func.Rejoin(a, 2, " "));
		}
		else if (first.equalsIgnoreCase("/join") && nits==2)
		{
			// "/join foo" becomes "/join #foo". Names already starting with '#' or '&' are left
			// unchanged.
			if (stx[1].charAt(0)!='#' && stx[1].charAt(0)!='&')
				a = String.format("/join #%s", stx[1]);
		}
		else if (first.equalsIgnoreCase("/charset") && nits==2)
		{
			sw.cset = new String(stx[1]);
			// Reuses /addtext to report the change in the active window; that call returns "", so
			// nothing is sent.
			a = DefaultAlias(String.format("/addtext ! CharSet set to: %s", stx[1]));
		}
		else if (first.equalsIgnoreCase("/close"))
		{
			String toclose = new String();
			if (nits>=2)
				toclose = stx[1];
			else if (wi!=null)
				toclose = wi.n;
			if (toclose.length()>0)
			{
				int jx = sw.FindWindowFromName(toclose);
				if (jx!=-1)
				{
					IRCWINDOW wi4 = sw.Windows.get(jx);
					if (wi4.IsChannel())
						sw.AddSend(String.format("PART %s\r\n", wi4.n));
					sw.Windows.remove(jx);
					ReloadTabs();
					// Activates the window before the closed one. Closing window 0 gives -1, the
					// server tab.
					ActivateTab(CurrentActive.isrv, jx-1);
				}
			}
			a = "";
		}
		else if (first.equalsIgnoreCase("/ignore"))
		{
			if (nits<2)
			{
				// Without a nick, list the ignored nicks
				String a6 = new String();
				for (int i=0; i<sw.IgnoreNicks.size(); i++)
				{
					a6 = a6 + " ";
					a6 = a6 + sw.IgnoreNicks.get(i);
				}
				if (a6.length()>0)
				{
					String b = String.format("/addtext $ %s", a6);
					a = b;
				}
				else
					a = "";
			}
			else
			{
				// "-nick" removes, "nick" or "+nick" adds
				String n = stx[1];
				if (n.length()!=0)
				{
					boolean Add = true;
					if (n.charAt(0)=='-')
					{
						Add = false;
						n = n.substring(1);
					}
					else if (n.charAt(0)=='+')
						n = n.substring(1);
					for (int i=0; i<sw.IgnoreNicks.size(); i++)
					{
						// Nicks compare case-insensitively, so an existing nick is never added
						// twice. "-nick" for an absent nick does nothing.
						if (sw.IgnoreNicks.get(i).equalsIgnoreCase(n))
						{
							if (!Add)
							{
								sw.IgnoreNicks.remove(i);
								UpdateList(true);
							}
							a = "";
							return a;
						}
					}
					if (Add)
					{
						sw.IgnoreNicks.add(n);
						UpdateList(true);
					}
					a = "";
					return a;
				}
				a = "";
			}
		}
		else if ((first.equalsIgnoreCase("/addtext") || first.equalsIgnoreCase("/display")) && nits>=3)
		{
			// Target: "!" is the active window, "$" the server window, else a window name
			int ix;
			// "!" while the server tab is active gives -1 and targets the server window.
			if (stx[1].equalsIgnoreCase("!"))
				ix = CurrentActive.iwnd;
			else if (stx[1].equalsIgnoreCase("$"))
				ix = -1;
			else
				ix = sw.FindWindowFromName(stx[1]);
			if (first.equalsIgnoreCase("/display"))
			{
				// With index -1, /display sends the text to the server as a raw line instead of
				// showing it.
				if (ix==-1)
					sw.AddSend(String.format("%s\r\n", Func.Rejoin(a, 2, " ")));
				else if (ix<sw.Windows.size())
				{
					// Runs the text as input typed in that window, so it passes through aliases
					// and scripts again.
					Execute(String.format("%s\r\n", Func.Rejoin(a, 2, " ")), CurrentActive.isrv, ix);
					a = "";
					return a;
				}
			}
			else
				AddOrHilite(CurrentActive.isrv, ix, String.format("%s<br>", estr(Func.Rejoin(a, 2, " "))), true);
			a = "";
		}
		else if (first.equalsIgnoreCase("/disconnect"))
		{
			if (sw.rs!=null)
				ServerDie(sw.rs.Index());
			a = "";
		}
		else if ((first.equalsIgnoreCase("/server") || first.equalsIgnoreCase("/reconnect")) && nits>=1)
		{
			boolean DoKillExisting = false;
			if (first.equalsIgnoreCase("/reconnect"))
				DoKillExisting = true;
			if (DoKillExisting)
			{
				int idx = sw.rs.Index();
				if (sw.rs!=null)
					ServerDie(idx);
				// Reconnects in the same slot, so the tab index stays the same.
				ConnectInExistingIndex(ch, idx);
			}
			else
			{
				// Works on a copy so the changed address and port do not alter the saved server
				// entry.
				SERVER se = new SERVER(sw.s);
				if (nits>=2)
				{
					se.address = new String(stx[1]);
					se.name = new String(stx[1]);
					se.Port = 6667;
				}
				if (nits>=3)
					se.Port = Func.iv(stx[2]);
				// A port that parses as 0 falls back to 6667.
				if (se.Port==0)
					se.Port = 6667;
				ConnectInExistingChat(ch, se);
			}
		}
		return a;
	}

	// Handles a line typed by the user: history, aliases, scripts, then sends it as a message or a raw command.
	public static boolean Execute(String a9, int ForceActiveServer, int ForceActiveWindow)
	{
		if (a9==null) return false;
		if (a9.length()==0) return false;
		String a = new String(a9);
		int as = CurrentActive.isrv;
		if (ForceActiveServer!=-1)
			as = ForceActiveServer;
		if (as==-1) return false;
		if (as>=Connections.size()) return false;
		SERVERWINDOW sw = Connections.get(as);
		int aw = CurrentActive.iwnd;
		if (ForceActiveWindow!=-1)
			aw = ForceActiveWindow;
		// A window index past the end falls back to the server window (-1) instead of failing on
		// the Windows lookup below.
		if (aw>=0 && aw>=sw.Windows.size())
			aw = -1;
		// History is only recorded for input typed on the main thread; calls from other threads
		// skip it.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			// Keep the last 20 lines of input history, newest first
			IRCHISTORY sth;
			if (aw==-1)
				sth = sw.hist;
			else
				sth = sw.Windows.get(aw).hist;
			// The history holds at most 20 lines, newest at index 0. The oldest entry is dropped
			// before the new one is inserted, and the browse position resets to the newest.
			if (sth.h.size()>=20)
				sth.h.remove(sth.h.size()-1);
			sth.h.add(0, new String(a));
			sth.idx = 0;
		}
		a = DefaultAlias(a);
		// An empty result means DefaultAlias handled the command itself.
		if (a.length()==0) return true;

		if (a.charAt(0)=='/' && a.length()>1)
		{
			for (int i=0; i<Scripts.AllScripts.size(); i++)
			{
				Scripts.SCRIPT s = Scripts.AllScripts.get(i);
				// A script matches when the command is exactly its name or starts with its name
				// and a space, ignoring case. For example, "/greet bob" runs a script named
				// "greet".
				if (a.substring(1).equalsIgnoreCase(s.Name) || a.substring(1).toUpperCase().startsWith(s.Name.concat(" ").toUpperCase()))
				{
					s.Run(CurrentActive.isrv, a);
					return true;
				}
			}
		}

		// Plain text in a window is echoed locally and sent as a PRIVMSG to the window's name.
		if (a.charAt(0)!='/' && aw!=-1)
		{
			IRCWINDOW wi = sw.Windows.get(aw);
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			String xy = new String();
			boolean ActualCombine = false;
			if (Settings.CombineMessages)
			{
				if (Settings.TimeStamp)
					xy = String.format("<b> %02d:%02d | </b><b>&lt;%s&gt;</b> ", today.hour, today.minute, sw.s.nick);
				else
					xy = String.format("<b>&lt;%s&gt;</b> ", sw.s.nick);
				// Consecutive lines with the same prefix are combined and only highlight the nick.
				// With time stamps the prefix includes the minute, so lines only combine within
				// the same minute.
				if (wi.LastPrefix.equalsIgnoreCase(xy))
					ActualCombine = true;
				else
					wi.LastPrefix = xy;
			}
			if (ActualCombine)
			{
				if (Settings.TimeStamp)
					xy = String.format("<span class=\"xbg\"><b> %02d:%02d | </b><b>&lt;%s&gt;</b></span> %s<br>", today.hour, today.minute, sw.s.nick, estr(a));
				else
					xy = String.format("<span class=\"xbg\"><b>&lt;%s&gt;</b></span> %s<br>", sw.s.nick, estr(a));
			}
			else if (Settings.TimeStamp)
				xy = String.format("<b> %02d:%02d | </b><b>&lt;%s&gt;</b> %s<br>", today.hour, today.minute, sw.s.nick, estr(a));
			else
				xy = String.format("<b>&lt;%s&gt;</b> %s<br>", sw.s.nick, estr(a));
			wi.t = wi.t + xy;
			AddText(xy);
			xy = String.format("PRIVMSG %s :%s\r\n", wi.n, a);
			sw.AddSend(xy);
			return true;
		}
		// On a DCC connection the line is sent verbatim, keeping any leading '/', and is echoed to
		// the server text.
		if (sw.IsDCC)
		{
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			String xy;
			if (Settings.TimeStamp)
				xy = String.format("<b> %02d:%02d | </b><b>&lt;%s&gt;</b> %s<br>", today.hour, today.minute, sw.s.nick, estr(a));
			else
				xy = String.format("<b>&lt;%s&gt;</b> %s<br>", sw.s.nick, estr(a));
			sw.ServerText = sw.ServerText + xy;
			AddText(xy);
			sw.AddSend(String.format("%s\r\n", a));
			return true;
		}
		// The leading '/' is stripped so "/nick foo" goes out as "nick foo\r\n".
		if (a.charAt(0)=='/')
			a = a.substring(1);
		sw.AddSend(String.format("%s\r\n", a));
		return true;
	}

	public static void ConnectInExistingIndex(Context ct, int idx)
	{
		if (idx==-1 || idx>=Connections.size()) return;
		SERVERWINDOW sw = Connections.get(idx);
		ActivateTab(idx, -1);
		if (Settings.UseIdent)
			Func.StartIdent();
		Thread th = new Thread(new RunServer(ct, sw));
		th.start();
	}

	public static void ConnectInExistingChat(Context ct, SERVER s)
	{
		SERVERWINDOW sw = new SERVERWINDOW();
		sw.s = s;
		Connections.add(sw);
		ActivateTab(Connections.size()-1, -1);
		if (Settings.UseIdent)
			Func.StartIdent();
		Thread th = new Thread(new RunServer(ct, sw));
		th.start();
	}

	public static void ConnectInExistingChat(Context ct, int is)
	{
		SERVER s = Servers.AllServers.get(is);
		ConnectInExistingChat(ct, s);
	}

	public static void Connect(Context ct, int is)
	{
		boolean rx = StartChat(ct, is);
		if (rx)
			ConnectInExistingChat(ct, is);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		EnterForeground();
		Func.ReleaseAdsIfTemp(this);
		if (ads!=null)
			ads.OnResume();
		if (NotificationResponse.cdt!=null)
			NotificationResponse.cdt.cancel();
		NotificationResponse.cdt = null;
		IgnoreSecondsTimeout = 0;
		// A picked file is only handed over once a transfer target and nick are set. Otherwise it
		// stays pending for a later resume.
		if (FinalPickFile!=null && Files.tsw!=null && Files.tnick!=null)
		{
			Files.FinalPick(ch, FinalPickFile);
			FinalPickFile = null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (ads!=null)
			ads.OnPause();
		// Background preparation is skipped when there are no connections.
		if (!Connections.isEmpty())
			PrepareForBackground();
	}
}
