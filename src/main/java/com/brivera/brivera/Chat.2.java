package com.brivera.brivera;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class Chat extends ActionBarActivity {
	
	public static MyWebView wb = null;
	public static AutoCompleteTextView edt = null;
	public static ListView leftl = null;
	public static ListView rightl = null;
	public static ArrayList<SERVERWINDOW> Connections = new ArrayList<SERVERWINDOW>(0);
	public static ACTIVEWINDOW CurrentActive = new ACTIVEWINDOW();
	
	// Converts IRC formatted text (bold, italics, colors, special effects) to HTML
	public static String estr2(String text,boolean ReplaceSpaces,boolean ReplaceSmileys)
	{
	boolean ToggleBold = false;
	boolean ToggleBig = false;
	boolean ToggleProgressive = false;
	boolean ToggleMarquee = false;
	boolean ToggleItalics = false;
	boolean ActiveFont = false;
	boolean ActiveSpan = false;
	int ActiveSpanColorValue = -1;
	String enxm2 = new String();
	
	int len = text.length();
		
	for (int i = 0; i < len; i++)
	{
		char c1 = text.charAt(i);
		if (ReplaceSpaces && c1 == ' ')
		{
			enxm2 += "&nbsp;";
		}
		else
		if (c1 == '<')
		{
		enxm2 += "&lt;";
		}
		else
		if (c1 == '>')
		{
		enxm2 += "&gt;";
		}
		else
		if (c1 == '\'')
		{
		enxm2 += "&apos;";
		}
		else
		if (c1 == '&')
		{
		enxm2 += "&amp;";
		}
		else
		if (c1 == '\u0001')
		{
			// CTCP delimiter is dropped
		}
		else
		if (c1 == '\u0002')
		{
			if(!Settings.IgnoreIRCEffects)
			{
			if(!ToggleBold )
				enxm2 += "<b>";
			else
				enxm2 += "</b>";
			
			
				if(ToggleBold == false )
					ToggleBold = true;
				else
					ToggleBold = false;
			}
		}
		else
		if (c1 == '\u0016')
		{
			if(!Settings.IgnoreIRCEffects)
			{
			if(!ToggleItalics )
				enxm2 += "<i>";
			else
				enxm2 += "</i>";
			
			
				if(ToggleItalics == false )
					ToggleItalics = true;
				else
					ToggleItalics = false;
			}
		}
		else
		if (c1 == '\u0018' && i != len - 1)
		{
			// Special effect: the next character selects it ('1' big, '2' marquee, '3' progressive)
			char c2 = text.charAt(i + 1);
			int TypeOfEffect = (int) c2;
			i = i + 1;
			if(!Settings.IgnoreIRCEffects)
			{
			if (TypeOfEffect == 49)
			{
				int tfs = Func.DefaultFontSize;
				if(tfs < 10)
				{
				  tfs = 10;
				}
				String x = String.format("<font size=\"%d\">",tfs + 8);
				if(!ToggleBig )
					enxm2 += x;
				else
					enxm2 += "</font>";
				
				
					if(ToggleBig == false )
						ToggleBig = true;
					else
						ToggleBig = false;
			}
			if (TypeOfEffect == 50)
			{
				if(!ToggleMarquee )
					enxm2 += "<marquee>";
				else
					enxm2 += "</marquee>";
				
				
					if(ToggleMarquee == false )
						ToggleMarquee = true;
					else
						ToggleMarquee = false;
			}
			if (TypeOfEffect == 51)
			{
				if(!ToggleProgressive )
					enxm2 += "<span class=\"xprogressive\">";
				else
					enxm2 += "</span>";
				
				
					if(ToggleProgressive == false )
						ToggleProgressive = true;
					else
						ToggleProgressive = false;
			}
			}
			
		}
		else
		if (c1 == '\u0003' && i != len - 1)
		{
			if(ActiveFont && !Settings.IgnoreIRCEffects)
				enxm2 += "</font>";
			
			ActiveFont = false;
			if(ActiveSpan && !Settings.IgnoreIRCEffects)
				enxm2 += "</span>";
			ActiveSpan = false;
			int j1 = text.charAt(i + 1);
			int Foreground = 0;
			int Background = 0;
			
			Foreground = j1 - 48;
			

			if (Foreground >= 0 && Foreground <= 9)
			{
				i = i + 1;
				if (i != len - 1)
				{
					int j2 = text.charAt(i + 1);
					if (j2 >= 48 && j2 <= 57)
					{
						i = i + 1;
						if (Foreground == 0)
						{
							Foreground = j2 - 48;
						}
						else
						{
							Foreground = j2 - 48 + 10;
						}
					}
				}
			}
			if (Foreground == 0)
			{
				Foreground = 16;
			}

			if (Foreground >= 1 && Foreground <= 16)
			{
				int jj1 = 0;
				if ((i <= len - 2) && text.length() > i + 2 && text.charAt(i + 1) == ',')
				{
					i = i + 1;
					jj1 = text.charAt(i + 1);
					Background = jj1 - 48;
					if (Background >= 0 && Background <= 9)
					{
						i = i + 1;
						if (i != len - 1)
						{
							int j2 = text.charAt(i + 1);
							if (j2 >= 48 && j2 <= 57)
							{
								i = i + 1;
								if (Background == 0)
								{
									Background = j2 - 48;
								}
								else
								{
									Background = j2 - 48 + 10;
								}
							}
						}
					}
				}
				else
				{
					Background = -1;
				}
				if (Background == 0)
				{
					Background = 16;
				}
				
				if (Foreground >= 1 && Foreground <= 16)
				{
					if (ActiveSpanColorValue != -1 && Background == -1)
					{
						Background = ActiveSpanColorValue;
					}
					if (Background == -1)
					{
						if(!Settings.IgnoreIRCEffects)
						{
						enxm2 += String.format("<font color=\"%s\">",irccolors[Foreground - 1]);
						ActiveFont = true;
						}
					}
					else if (Background >= 1 && Background <= 16)
					{
						if(!Settings.IgnoreIRCEffects)
						{
						enxm2 += String.format("<span style= \"background-color: %s\"><font color=\"%s\">",
								irccolors[Background - 1],irccolors[Foreground - 1]);
						ActiveFont = true;
						ActiveSpan = true;
						ActiveSpanColorValue = Background;
						}
					}
				}
				
			}
			
		}
		else
		{
		enxm2 += c1;
		}
		
	}
	
	
	if(!Settings.IgnoreIRCEffects)
	{
	if(ToggleMarquee )
	{
		enxm2 += "</marquee>";
	}
	if(ToggleProgressive)
	{
		enxm2 += "</span>";
	}
	if(ToggleBig)
	{
		enxm2 += "</font>";
	}
	if(ToggleBold)
	{
		enxm2 += "</b>";
	}
	if(ToggleItalics)
	{
		enxm2 += "</i>";
	}
	if(ActiveFont)
	{
		enxm2 += "</font>";
	}
	if(ActiveSpan)
	{
		enxm2 += "</span>";
	}
	}
	
	if(Settings.UseSmileys)
	if(ReplaceSmileys)
	{
	}
	return urld(enxm2);
	}
	
	public static String[] irccolors = new String[]
			{
			    "#000000",
			    "#000080",
			    "#008000",
			    "#FF0000",
			    "#804040",
			    "#8000FF", 
			    "#808000", 
			    "#FFFF00", 
			    "#00FF00", 
			    "#008080", 
			    "#00FFFF", 
			    "#0000FF",
			    "#FF00FF", 
			    "#808080", 
			    "#C0C0C0", 
			    "#FFFFFF"
			};
	
	public static void Toast(final String ttt,final String tit)
	{
		boolean maint = (Looper.getMainLooper().getThread() == Thread.currentThread());
		if(maint)
		{
		Toast.makeText(ch,String.format("%s\r\n%s",tit,ttt), Toast.LENGTH_LONG).show();
		}
		else
		{
			if(!Connections.isEmpty())
			{
				SERVERWINDOW Sw = Connections.get(0);
				if(Sw.rs!=null)
					if(Sw.rs.h!=null)
					{
						Message m = new Message();
						Bundle b = new Bundle();
						b.putInt("code", 12);
						b.putString("text", ttt);
						b.putString("text2", tit);
						m.setData(b);
						Sw.rs.h.sendMessage(m);
					}
			}
		}
	}
	public static void InvalidateView(final View v)
	{
		if(v!=null)
		{
			try
			{

				if(Looper.getMainLooper().getThread() == Thread.currentThread())
				{
					v.invalidate();
				}
				else
				{
					v.postInvalidate();
				}
			}
			catch (Throwable t)
			{
				
			}
		}
	}
	
	public static void ReloadTabs()
	{
		UpdateActionBar();
	}
	public static Chat ch = null;
	
	public static void EndTheEditing()
	{
		
	}
	
	public static void ApplyColors()
	{
		Func.THEME CurrentTheme = Func.CurrentTheme;
		if(ch!=null)
		{
			int bg = CurrentTheme.GetCo(CurrentTheme.bg);
			int fg = CurrentTheme.GetCo(CurrentTheme.text);
			int gc = CurrentTheme.GetCo(CurrentTheme.gray);
			
			if(Act_Main.NewInterface)
			{
			}
			
			ch.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundColor(bg);
			ChatLayout c = (ChatLayout) ch.findViewById(R.id.layout);
			
				c.setBackgroundColor(bg);
			
			leftl.setBackgroundColor(bg);
			rightl.setBackgroundColor(bg);
			rightl.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[] {0, 
		            gc, 0}));
		    rightl.setDividerHeight(1);
			leftl.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[] {0, 
		            gc, 0}));
			leftl.setDividerHeight(1);
			
			wb.setBackgroundColor(bg);
			
			View v = ch.findViewById(Settings.ADS_ID);
			if(v!=null)
			if(v instanceof AdView)
			{
				AdView adView = (AdView)v;
				adView.setBackgroundColor(bg);
				Bundle bu = new Bundle();
				bu.putString("color_bg", CurrentTheme.bg.substring(1));
				bu.putString("color_bg_top", CurrentTheme.bg.substring(1));
				bu.putString("color_border", CurrentTheme.bg.substring(1));
				bu.putString("color_link", CurrentTheme.text.substring(1));
				bu.putString("color_text", CurrentTheme.text.substring(1));
				bu.putString("color_url", CurrentTheme.text.substring(1));
				AdMobExtras extras = new AdMobExtras(bu);
				AdRequest.Builder b = new AdRequest.Builder();
				b.addNetworkExtras(extras);
				AdRequest ar = b.build();
				adView.loadAd(ar);
			}
			
			edt.setBackgroundColor(bg);
			edt.setTextColor(fg);
			UpdateActionBar();
			ActivateTab(CurrentActive.isrv,CurrentActive.iwnd);
		}
	}
	
	public static void UpdateList(final boolean KeepExistingIndex)
	{
		Chat inst = ch;
		if(inst!=null)
		{
		 ACTIVEWINDOW aw = CurrentActive;
		 if(aw.isrv != -1 && aw.isrv <Chat.Connections .size()) 
		  {
			 SERVERWINDOW sw = Chat.Connections.get(aw.isrv);
			 if(aw.iwnd != -1 && aw.iwnd < sw.Windows.size())
			{
				 IRCWINDOW w = sw.Windows.get(aw.iwnd);
				 if(w.IsChannel())
				 {
					 if(Looper.getMainLooper().getThread() != Thread.currentThread())
					 {
						// Not on the UI thread: ask the handler to rebuild the list
						if(!Connections.isEmpty())
						{
						SERVERWINDOW Sw = Connections.get(0);
						if(Sw.rs!=null)
							if(Sw.rs.h!=null)
							{
								Message m = new Message();
								Bundle b = new Bundle();
								b.putInt("code", 11);
								b.putBoolean("keep", KeepExistingIndex);
								m.setData(b);
								Sw.rs.h.sendMessage(m);
								}
					 	}
					 }
					 else
					 {
					  AutoCompleteForNewInterface(true);
					  ch.CreateRightList(KeepExistingIndex);
					 }
				}
				}
			}
		}
	
	}
	public void NickOp(final SERVERWINDOW sw,final IRCWINDOW wi,final View vx, final int index)
	{
		int[] xup = new int[]{R.string.operations,R.drawable.ic_action_share,R.string.query, R.drawable.ic_action_edit, R.string.sendfile, R.drawable.ic_action_share, R.string.notice, R.drawable.ic_action_paste, R.string.scripts, R.drawable.ic_action_event};
		Func.Popup(ch, vx, xup, new Func.PopupResponse()
		{

			@Override
			public void OnSelect(Context ct, int position) {
				
			if(position==2)
			{
				Files.Pick(ch,sw,wi.names.get(index).WithoutPrefix());
			}
			else
			if(position==1)
			{
				Chat.Execute(String.format("/query %s",wi.names.get(index).WithoutPrefix()),-1,-1);
			}
			else
			if(position==0)
			{
				int[] xup = new int[]{R.drawable.ic_action_overflow,R.drawable.ic_action_cancel,R.drawable.ic_action_overflow,R.drawable.ic_action_cancel,R.drawable.ic_action_shuffle,R.drawable.ic_action_end_call,R.drawable.ic_action_overflow,R.drawable.ic_action_merge,R.drawable.ic_action_overflow,R.drawable.ic_action_cancel};
				String[] strz = new String[]{"+@","-@","+v","-v",ch.getString(R.string.kick),ch.getString(R.string.ban),"/WHOIS","/CTCP VERSION","/IGNORE +","/IGNORE -"};
				Func.Popup2(ch, vx, strz, xup, new Func.PopupResponse()
				{

					@Override
					public void OnSelect(Context ct, final int pp) {
						if(pp==0)
						{
							Chat.Execute(String.format("/MODE %s +o %s",wi.n,wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						if(pp==1)
						{
							Chat.Execute(String.format("/MODE %s -o %s",wi.n,wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						if(pp==2)
						{
							Chat.Execute(String.format("/MODE %s +v %s",wi.n,wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						if(pp==3)
						{
							Chat.Execute(String.format("/MODE %s -v %s",wi.n,wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						if(pp==4 || pp==5)
						{
						// Kick (4) or ban and kick (5), after asking for the reason
						Func.Alert(ch, "", ch.getString(R.string.kickreason), true, true, Settings.KickReason, new Func.AlertResponse(ch) {
							
							@Override
							public void foo(String it) {
								String x = it;
								Settings.KickReason = new String(x);
								Settings.Save(ch);
								
								if(pp==5)
								{
								Chat.Execute(String.format("/MODE %s +b %s",wi.n,wi.names.get(index).WithoutPrefix()), -1, -1);
								}
								Chat.Execute(String.format("/KICK %s %s :%s",wi.n,wi.names.get(index).WithoutPrefix(), x), -1, -1);
								}
							}, null);
						}
						if(pp==6)
						{
							Chat.Execute(String.format("/WHOIS %s",wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						if(pp==7)
						{
							Chat.Execute(String.format("/CTCP %s VERSION",wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						if(pp==8)
						{
							Chat.Execute(String.format("/IGNORE +%s",wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						if(pp==9)
						{
							Chat.Execute(String.format("/IGNORE -%s",wi.names.get(index).WithoutPrefix()), -1, -1);
						}
						
					}});
			}
			else
			if(position==3)
			{
				Func.Alert(ch, "", ch.getString(R.string.notice), true, true, "", new Func.AlertResponse(ch) {
					
					@Override
					public void foo(String it) {
						String x = it;
						Chat.Execute(String.format("/notice %s :%s",wi.names.get(index).WithoutPrefix(), x), -1, -1);
						
					}
				}, null);
			}
			else
			if(position==4)
			{
				if(Act_Main.Tirc3)
				{
					final ArrayList<Scripts.SCRIPT> ses = new ArrayList<Scripts.SCRIPT>(0);
					final ArrayList<Func.PickQuestionItem> pps = new ArrayList<Func.PickQuestionItem>(0);
					
					for(int i=0;i<Scripts.AllScripts.size() ;i++)
					{
						Scripts.SCRIPT s = Scripts.AllScripts.get(i);
						if(s.Trigger.length()<=0)
						{
							ses.add(s);
							Func.PickQuestionItem p4 = new Func.PickQuestionItem();
							p4.s = String.format("/%s",s.Name);
							p4.res = R.drawable.ic_action_event;
							pps.add(p4);
						}
					}
					Func.PickQuestionItem p4 = new Func.PickQuestionItem();
					p4.s = String.format("%s",getString(R.string.scripts));
					p4.res = R.drawable.ic_action_chat;
					pps.add(p4);
					
					Func.PickItemFragment fre = new Func.PickItemFragment(ch, new Func.PickCompleted() {


						@Override
						public void Done(int idx) {
							if(idx==pps.size()-1)
							{
								Func.Start(ch, Scripts.class);
							}
							else
							if(idx<ses.size())
							{
								Scripts.SCRIPT ss = ses.get(idx);
								ss.Run(CurrentActive.isrv,String.format("/%s %s",ss.Name,wi.names.get(index).WithoutPrefix()));
							}
							
						}}, ch.getString(R.string.scripts), pps, null, null, true);
					
					fre.show(ch.getSupportFragmentManager(), "");
				}
				else
				{
				QuickAction mQuickAction 	= new QuickAction(ch);
				for(int i=0;i<Scripts.AllScripts.size() ;i++)
				{
					Scripts.SCRIPT s = Scripts.AllScripts.get(i);
					if(s.Trigger.length()<=0)
					{
						ActionItem a = new ActionItem(i, String.format("/%s",s.Name), ch.getResources().getDrawable(R.drawable.ic_action_event));
						a.E_TextSize = 22;
						mQuickAction.addActionItem(a);
						
					}
				}
				
				ActionItem a2 = new ActionItem(-1, getString(R.string.scripts), ch.getResources().getDrawable(R.drawable.ic_action_chat));
				a2.E_TextSize = 22;
				mQuickAction.addActionItem(a2);
				
				
				mQuickAction .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
                {
						  @Override
						  public void onItemClick(QuickAction source, int pos, int actionId) 
						  {
							if(actionId==-1)
							{
								Func.Start(ch, Scripts.class);
							}
							else
							if(actionId<Scripts.AllScripts.size())
							{
								Scripts.SCRIPT s = Scripts.AllScripts.get(actionId);
								s.Run(CurrentActive.isrv,String.format("/%s %s",s.Name,wi.names.get(index).WithoutPrefix()));
							}
						  }});
				mQuickAction.show(wb);
				}
			}
		}});
	}
	MySimpleAdapter NickListAdapter = null;
	
	public void CreateRightListOnce()
	{
		 final ListView lv = rightl;
		 ArrayList<MyListItem> list = new ArrayList<MyListItem>(0);
		  
			registerForContextMenu(lv);
		  lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		  lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			  @Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		 long arg3) {
				  final View vx = arg1;
			
					SERVERWINDOW sw = Connections.get(CurrentActive.isrv);
			
					
					 if(CurrentActive.iwnd != -1 && CurrentActive.iwnd < sw.Windows.size())
					 {
						IRCWINDOW wi = sw.Windows.get(CurrentActive.iwnd);
					
				
						int l = (int)arg3;
						if(l < wi.names.size())
						{
						NickOp(sw, wi, vx, l);
						}
					}
		
		  }});
		  
		  NickListAdapter = new MySimpleAdapter(this, R.layout.listrow, list, 0);
		  lv.setAdapter(NickListAdapter);
	}
	
}
