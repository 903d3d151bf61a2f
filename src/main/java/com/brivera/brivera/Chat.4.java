package com.brivera.brivera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import java.util.ArrayList;

public class Chat extends ActionBarActivity
{
	public static Chat				ch = null;
	public static MyWebView				wb = null;
	public static AutoCompleteTextView		edt = null;
	public static ArrayList<SERVERWINDOW>		Connections = new ArrayList<SERVERWINDOW>(0);
	public static ACTIVEWINDOW		CurrentActive = new ACTIVEWINDOW();
	public static MyTabListener		tl = new MyTabListener();
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean				result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) 
			OptEffects();
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (CurrentActive.isrv != -1 && CurrentActive.isrv < Connections.size())
			{
				final SERVERWINDOW		sw = Connections.get(CurrentActive.isrv);
				ChatLayout 			c = (ChatLayout) findViewById(R.id.layout);
				// Back first closes the right panel, then the left panel. Only when both are
				// hidden does it offer leave or disconnect.
				if (c.VisibleRight)
				{
					c.VisibleRight = false;
					c.requestLayout();
					// Keeps the web view scrollbar style in step with the right panel's
					// visibility.
					ch.ForVisibleRightSB();
				}
				else if (c.VisibleLeft)
				{
					c.VisibleLeft = false;
					c.requestLayout();
				}
				else
				{
					if (Act_Main.Tirc3)
					{
						if (CurrentActive.iwnd != -1 && sw.Windows.size() > CurrentActive.iwnd)
						{
							Func.PickItemFragment	pf = new Func.PickItemFragment(this,
									new Func.PickCompleted()
									{
										public void Done(int p)
										{
											if (p == 0)
											{
												IRCWINDOW wi = sw.Windows.get(CurrentActive.iwnd);
												if (wi.n.length() == 0)
													return;
												if (wi.IsChannel())
												{
													// An IRC line ending in CRLF. Only channels get a
													// PART; a private window is simply closed.
													String 		x = "";
													x += "PART :";
													x += wi.n;
													x += "\r\n";
													sw.AddSend(x);
												}
												// After removal the window indices shift, so the
												// tabs are rebuilt and focus moves to the server tab
												// (window -1).
												sw.Windows.remove(CurrentActive.iwnd);
												ReloadTabs();
												ActivateTab(CurrentActive.isrv, -1);
											}
											else if (p == 1)
											{
												// This is checked again because Connections can
												// change while the dialog is open.
												if (CurrentActive.isrv < Connections.size())
												{
													Connections.get(CurrentActive.isrv).DisconnectBegin(1000);	
												}
											}
											else if (p == 2)
											{
												Intent	it = new Intent(Intent.ACTION_MAIN);
												it.addCategory(Intent.CATEGORY_HOME);
												startActivity(it);
											}
										}
									},
									sw.Windows.get(CurrentActive.iwnd).n,
									null,
									new int[] { R.string.leave, R.string.disconnect, R.string.background, R.string.cancel },
									new int[] { R.drawable.ic_action_cancel, R.drawable.ic_action_web_site, R.drawable.ic_action_chat, R.drawable.ic_action_cancel },
									true);
											pf.show(getSupportFragmentManager(), "");
							// The Back key is consumed while the dialog is showing.
							return result;
						}
						else
						{
							if (CurrentActive.iwnd == -1)
							{
								Func.PickItemFragment	pf = new Func.PickItemFragment(this,
										new Func.PickCompleted()
										{
											public void Done(int p)
											{
												if (p == 0)
												{
													// With only one connection, no index is needed, so
													// index 0 is disconnected directly.
													if (Connections.size() == 1)
													{
														Connections.get(0).DisconnectBegin(1000);
														return;
													}
													if (CurrentActive.isrv < Connections.size())
														Connections.get(CurrentActive.isrv).DisconnectBegin(1000);	
												}
												else if (p == 1)
												{
													Intent	it = new Intent(Intent.ACTION_MAIN);
													it.addCategory(Intent.CATEGORY_HOME);
													startActivity(it);
												}
											}
										},
										sw.rsname,
										null,
										new int[] { R.string.disconnect, R.string.background, R.string.cancel },
										new int[] { R.drawable.ic_action_web_site, R.drawable.ic_action_chat, R.drawable.ic_action_cancel },
										true);
												pf.show(getSupportFragmentManager(), "");
							}
						}
					}
					else
					{
						int		vx[];
						
						if(CurrentActive.iwnd == -1)
							vx = new int[] { R.string.disconnect, R.drawable.ic_action_web_site, R.string.background, R.drawable.ic_action_chat, R.string.cancel, R.drawable.ic_action_cancel };
						else
							vx = new int[] { R.string.leave, R.drawable.ic_action_cancel, R.string.disconnect, R.drawable.ic_action_web_site, R.string.background, R.drawable.ic_action_chat, R.string.cancel, R.drawable.ic_action_cancel };
						
						Func.Popup(this, edt, vx, new Func.PopupResponse()
						{
							public void OnSelect(Context ct, int p)
							{
								// When a window is open, item 0 is Leave, so p is shifted down by
								// one to reuse the server-tab numbering (0 Disconnect, 1
								// Background). Cancel then lands on 2 and does nothing.
								if (CurrentActive.iwnd == -1 || p != 0)
								{
									if (CurrentActive.iwnd != -1)
										p--;								
									if(p == 0)
									{
										if (Connections.size() == 1)
										{
											Connections.get(0).DisconnectBegin(1000);
											return;
										}
										int[] vx = new int[] { R.string.server, R.drawable.ic_action_event, R.string.all, R.drawable.ic_action_end_call };
										Func.Popup(ch, edt, vx, new Func.PopupResponse()
										{
											public void OnSelect(Context ct, int p)
											{
												if (p == 0)
												{
													if (CurrentActive.isrv < Connections.size())
														Connections.get(CurrentActive.isrv).DisconnectBegin(1000);	
												}
												else
												{
													if (!Connections.isEmpty())
													{
														// Connections are disconnected from last to first,
														// each one second later than the previous. With
														// three connections, index 2 goes at 1000 ms, index
														// 1 at 2000 ms and index 0 at 3000 ms.
														int		jf = 1;
														for (int j = Connections.size() - 1; j >= 0; j-- )
														{
															Connections.get(j).DisconnectBegin(jf * 1000);
															jf ++;
														}
													}
												}
											}
										});
									}
									else if (p == 1)
									{
										Intent	it = new Intent(Intent.ACTION_MAIN);
										it.addCategory(Intent.CATEGORY_HOME);
										startActivity(it);
									}
								}
								else
								{
									if (p == 0)
									{
										if (sw.Windows.size() >= CurrentActive.iwnd)
										{
											IRCWINDOW wi = sw.Windows.get(CurrentActive.iwnd);
											if (wi.n.length() == 0)
												return;
											if (wi.IsChannel())
											{
												String 		x = "";
												x += "PART :";
												x += wi.n;
												x += "\r\n";
												sw.AddSend(x);
											}
											sw.Windows.remove(CurrentActive.iwnd);
											ReloadTabs();
											ActivateTab(CurrentActive.isrv, -1);
										}
									}
								}
							}
						});
					}
					// Reached after a popup is shown on the other paths; the key is reported as
					// not handled.
					result = false;
				}
			}
		}
		else
			result = super.onKeyDown(keyCode, event);
		// Back with no valid server returns true, so the activity is not closed.
		return result; 
	}

	/**
	 * Tab tag pairing a server index with a window index, where -1 means the server tab itself.
	 * oldicon holds the last icon set by TabIconSet off the main thread.
	 */
	public static class TabObject
	{
		public TabObject(int s, int w)
		{
			is = s;
			iw = w;
			oldicon = 0;
		}
		public int		is, iw;
		public int		oldicon;
	}

	public static void TabIconSet(final ActionBar.Tab t, final int res)
	{
		if (Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			ch.runOnUiThread(new Runnable()
			{
				public void run()
				{
					TabObject to = (TabObject) t.getTag();
					// On the background-thread path, red never replaces a yellow icon. Any other
					// icon is applied and recorded in oldicon. The main-thread branch sets the
					// icon directly.
					if (res != R.drawable.red16 || to.oldicon != R.drawable.yellow16)
					{
						t.setIcon(res);
						to.oldicon = res;
					}
				}
			});
		}
		else
			t.setIcon(res);
	}

	/**
	 * Finds the tab by its TabObject tag. Returns null when there is no activity, no action bar or
	 * no match.
	 */
	public static ActionBar.Tab FindAATab(int serverIndex, int windowIndex)
	{
		ActionBar.Tab tab;
		//--First test
		if (ch == null)
			return null;
	
		//--Second test
		ActionBar ab = ch.getSupportActionBar();
		if (ab == null)
			return null;

		//--Try to find the tab
		int tabCount = ab.getTabCount();	
		for (int i = 0; i < tabCount; i++)
		{
			tab = ab.getTabAt(i);
			TabObject to = (TabObject) tab.getTag();
			if (to.is == serverIndex && to.iw == windowIndex)
				return tab;
		}
		return null;
	}
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	if (item.getItemId() == R.id.action_m1)
    	{
    		this.OptEffects();
    	}
    	if (item.getItemId() == R.id.action_m2)
    	{
    		this.TextEffects();
    	}
    	if (item.getItemId() == R.id.action_join)
    	{
    		this.JoinAnother();
    	}
    	if (item.getItemId() == R.id.action_favorites)
    	{
    		this.ToggleFavorite();
    	}
    	return false;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Inflate the menu; this adds items to the ActionBar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Only SCREENLAYOUT_SIZE_LARGE gets menuchatlarge; every other size, including xlarge,
		// uses menuchat.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            	inflater.inflate(R.menu.menuchatlarge, menu);
            	break;
            default:
            	inflater.inflate(R.menu.menuchat, menu);
		}
		// This local ch shadows the static activity field and holds the channel name.
		String		ch = "";
		boolean 	IsCh = false;
		
		if (CurrentActive.isrv != -1 && CurrentActive.isrv < Connections.size())
		{
			SERVERWINDOW sw = Connections.get(CurrentActive.isrv);
			if (sw.Windows.size() > CurrentActive.iwnd && CurrentActive.iwnd != -1)
			{
				IRCWINDOW wi = sw.Windows.get(CurrentActive.iwnd);
				if (wi.IsChannel())
				{
					IsCh	= true;
					ch 		= wi.n;
				}
			}
		}
		
		if (IsCh)
		{
			boolean				F = false;
			// Favorites is a comma-separated list, matched case-insensitively against whole
			// entries with no trimming.
			String[]			chlist = Func.Favorites.split(",");

			for (int i = 0; i < chlist.length; i ++)
			{
				if (chlist[i].equalsIgnoreCase(ch))
				{
					F = true;
					break;
				}
			}

			MenuItem mi = menu.findItem(R.id.action_favorites);
			if (mi != null)
			{
				if (F)
					mi.setIcon(R.drawable.ic_action_important);
				else
					mi.setIcon(R.drawable.ic_action_not_important);
			}
		}
		else
			menu.removeItem(R.id.action_favorites);
        return true;
    }

	/**
	 * Rebuilds every tab: one server tab, then one tab for each of its windows. The tags store
	 * list positions, so the tabs must be rebuilt whenever Connections or Windows change.
	 */
	public static void UpdateActionBar()
	{
		// Off the UI thread, the call reposts itself onto the UI thread.
		if (Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			ch.runOnUiThread(new Runnable()
			{
				public void run()
				{
					UpdateActionBar();
				}
			});
		}
		else
		{
			if (ch == null)
				return;
			ActionBar 		ab = ch.getSupportActionBar();
			if (ab == null)
				return;
			ab.removeAllTabs();
			for (int i = 0; i < Connections.size(); i++)
			{
				SERVERWINDOW 			sw = Connections.get(i);
				ActionBar.Tab 			t = ab.newTab();
				
				t.setText(sw.s.name);
				t.setTabListener(tl);
				t.setIcon(R.drawable.blue16);
				t.setTag(new TabObject(i, -1));
				ab.addTab(t);
				for (int y = 0; y < sw.Windows.size(); y++)
				{
					IRCWINDOW wi = sw.Windows.get(y);

					t = ab.newTab();
					t.setText(wi.n);
					t.setTabListener(tl);
					t.setIcon(R.drawable.blue16);
					t.setTag(new TabObject(i, y));
					ab.addTab(t);
				}
			}
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
	}

	public static void ActivateActionBar(final int serverIndex, final int windowIndex)
	{
		if (ch == null)
			return;
		if (Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			ch.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ActivateActionBar(serverIndex, windowIndex);
				}
			});
		}
		else
		{
			
			ActionBar ab = ch.getSupportActionBar();
			if (ab == null)
				return;
			try
			{
				// Any error from refreshing the options menu is ignored, so tab selection still
				// happens.
				ch.invalidateOptionsMenu();
			}
			catch (Throwable e)
			{
			}
			// A missing tab triggers one rebuild. If the tab is still missing, selection is
			// skipped.
			if (ab.getTabCount() == 0)
				UpdateActionBar();
			ActionBar.Tab t = FindAATab(serverIndex, windowIndex);
			if (t == null)
			{
				UpdateActionBar();
				t = FindAATab(serverIndex, windowIndex);
				if (t == null)
					return;
			}
			ab.selectTab(t);
		}
	}

	/**
	 * Each press shows the entry at idx and advances, wrapping to 0 at the end. With three entries
	 * it shows 0, 1, 2, 0. It expects isrv and iwnd to index existing entries.
	 */
	public void UpArrow()
	{
		if (CurrentActive.isrv != -1)
		{
			IRCHISTORY h;
			if (CurrentActive.iwnd == -1)
				h = Connections.get(CurrentActive.isrv).hist;
			else
				h = Connections.get(CurrentActive.isrv).Windows.get(CurrentActive.iwnd).hist;
			if (!h.h.isEmpty())
			{
				if (h.idx >= h.h.size())
					h.idx = 0;

				String a = new String(h.h.get(h.idx));
				h.idx ++;
				edt.setText(a);
				edt.setSelection(edt.getText().length());
			}
		}
	}
	public static class IRCHISTORY
	{
		int						idx;
		ArrayList<String>		h = new ArrayList<String>(0);
	}

	public void OptEffects()
	{
		// The popup is anchored to the action item view, falling back to the web view when that
		// item is not on screen.
		View vw = ch.findViewById(R.id.action_m1);
		if (vw == null)
			vw = wb;
		// The server tab (iwnd -1) gets the server menu; a channel or private window gets the
		// window menu. DCC servers omit Join and Channel List, so their indices differ.
		if (CurrentActive.iwnd == -1 && CurrentActive.isrv != -1 && CurrentActive.isrv < Connections.size())
		{
			final SERVERWINDOW sw = Connections.get(CurrentActive.isrv);
			if (sw.IsDCC)
			{
				Func.Popup(ch, vw, new int[] { R.string.savechat, R.drawable.ic_action_save, R.string.filemanager, R.drawable.ic_action_view_as_list, R.string.connectanother, R.drawable.ic_action_web_site, R.string.settings, R.drawable.ic_action_settings, R.string.disconnect, R.drawable.ic_action_cancel }, new Func.PopupResponse()
				{
					public void OnSelect(Context ct, int p)
					{
						if (p == 0)
							Func.SaveHTML(ch, sw.ServerText);
						else if (p == 1)
							Func.Start(ch, Files.class);
						else if (p == 2)
							Func.Start(ch, Servers.class);
						else if (p == 3)
							Func.Start(ch, Act_Settings.class);
						else if (p == 4)
							sw.DisconnectBegin(2000);
					}
				});
			}
			else
			{
				Func.Popup(ch, vw, new int[] { R.string.join, R.drawable.ic_action_chat, R.string.channellist, R.drawable.ic_action_view_as_list, R.string.savechat, R.drawable.ic_action_save, R.string.filemanager, R.drawable.ic_action_view_as_list, R.string.connectanother, R.drawable.ic_action_web_site, R.string.settings, R.drawable.ic_action_settings, R.string.disconnect, R.drawable.ic_action_cancel }, new Func.PopupResponse()
				{
					public void OnSelect(Context ct, int p)
					{
						if (p == 0)
							JoinAnother();
						else if (p == 1)
							Execute("/list", CurrentActive.isrv, -1);
						else if (p == 2)
							Func.SaveHTML(ch, sw.ServerText);
						else if (p == 3)
							Func.Start(ch, Files.class);
						else if (p == 4)
							Func.Start(ch, Servers.class);
						else if (p == 5)
							Func.Start(ch, Act_Settings.class);
						else if (p == 6)
							sw.DisconnectBegin(2000);
					}
				});
			}
		}
		else if (CurrentActive.isrv != -1 && CurrentActive.isrv < Connections.size())
		{
			final SERVERWINDOW sw = Connections.get(CurrentActive.isrv);
			if (sw.Windows.size() > CurrentActive.iwnd && CurrentActive.iwnd != -1)
			{
				final IRCWINDOW wi = sw.Windows.get(CurrentActive.iwnd);
				int[]			ch1;
				
				if (wi.IsChannel())
					ch1 = new int[] { R.string.togglelist, R.drawable.ic_action_chat, R.string.leave, R.drawable.ic_action_cancel, R.string.savechat, R.drawable.ic_action_save };
				else
					ch1 = new int[] { R.string.leave, R.drawable.ic_action_cancel, R.string.savechat, R.drawable.ic_action_save, R.string.sendfile, R.drawable.ic_action_view_as_list, R.string.dccchat, R.drawable.ic_action_merge };
				Func.Popup(ch, vw,
					ch1,
					new Func.PopupResponse()
					{
						public void OnSelect(Context ct, int p)
						{
							// The channel menu has an extra Toggle List entry at 0. After p-- the
							// channel and private menus share the numbering 0 Leave, 1 Save, 2
							// Send File, 3 DCC.
							if (wi.IsChannel())
							{
								if (p == 0)
								{
									ChatLayout c = (ChatLayout) findViewById(R.id.layout);
									c.VisibleRight = (c.VisibleRight) ? false : true;
									ch.ForVisibleRightSB();
									// The right-panel state is stored per window.
									wi.RememberVisibleNL = c.VisibleRight;
									c.requestLayout();
									return;
								}
								p--;
							}
							if (p == 0)
							{
								if (wi.n.length() == 0)
									return;								
								if (wi.IsChannel())
								{
									String		x = "";
									
									x += "PART :";
									x += wi.n;
									x += "\r\n";
									sw.AddSend(x);
								}
								sw.Windows.remove(CurrentActive.iwnd);
								ReloadTabs();
								ActivateTab(CurrentActive.isrv, -1);
							}
							if (p == 1)
								Func.SaveHTML(ch, wi.t);
							else if (p == 2)
								Files.Pick(ch, sw, wi.n);
							else if (p == 3)
								sw.BeginDCCChat(wi.n, false);
						}
					}
				);
			}
		}
	}
    /**
     * While the right panel is shown, the scrollbar sits outside the content and never fades.
     */
    protected void ForVisibleRightSB()
    {
        ChatLayout c = (ChatLayout) findViewById(R.id.layout);
        if (c.VisibleRight)
        {
	        wb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	        wb.setScrollbarFadingEnabled(false);
        }
        else
        {
        	wb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	        wb.setScrollbarFadingEnabled(true);
        }
    }
}
