package com.brivera.brivera;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import com.brivera.ads.ADS;
import com.brivera.xml.XML;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class Chat  extends ActionBarActivity
{
    static int SwipeMessage = 0;   
    public static Chat ch = null;
    
	public static ADS ads = null;

	public static String[] irccolors= {"#000000","#000080","#008000","#FF0000","#804040","#8000FF","#808000","#FFFF00","#00FF00","#008080","#00FFFF","#0000FF","#FF00FF","#808080","#C0C0C0","#FFFFFF"};
    
    public static class ACTIVEWINDOW 
    {
    	int isrv = -1;
    	int iwnd = -1;
    };
        
    public static Random rand = new Random();
        
    public String FinalPickFile = null;
    
    static String StringForAutoCompletionByTab = "";
    
    public static IRCWINDOW ForNamesList = null;
    public static String ForNamesListNick = "";
    		  
    public static MyWebView wb = null;
    public static AutoCompleteTextView edt = null;

    public static ArrayAdapter<String> edta = null;

    public static int BeginIS = -1;
    public static ListView leftl = null;
    public static ListView rightl = null;
        
    public static boolean IsPaused = false;
    public static AppWidgetManager awm = null;
    public static ComponentName thisWidget = null;
    public static int IgnoreSecondsTimeout = 0;
    
    
    MySimpleAdapter NickListAdapter = null;
    
    public static Notification note = null;
    
    public static int BadgeNumber = 0;
    
    public static Drawable CreateDrawableOfIRCCOlor(int i)
    {
    	Bitmap bi = BitmapFactory.decodeResource(ch.getResources(), R.drawable.ic_action_chat);
    	
    	int wi = bi.getWidth();
    	int he = bi.getHeight();
    	
    	Bitmap b2 = Bitmap.createBitmap(wi, he, Bitmap.Config.ARGB_8888);
    	
    	int cc = -1;
    	
    	if (i<16 && i>=0)
    	{
    		String colorName = irccolors[i];
    		cc = Func.THEME.GetCo2(colorName);
    	}
    	
    	b2.eraseColor(cc);
    	
    	return new BitmapDrawable(ch.getResources(), b2);
    }
    
    public static String trimx(String t)
    {
    	String s = "";
    	
    	if (t==null) return s;
    	
    	s = t;
    	
    	while (s.length()>0 && (s.charAt(0)==' ' || s.charAt(0)=='\t' || s.charAt(0)=='\r' || s.charAt(0)=='\n'))
    	{
    		s = s.substring(1);
    	}
    	
    	while (s.length()>0 && (s.charAt(s.length()-1)==' ' || s.charAt(s.length()-1)=='\t' || s.charAt(s.length()-1)=='\r' || s.charAt(s.length()-1)=='\n'))
    	{
    		s = s.substring(0,s.length()-1);
    	}

    	return s;
    }
    
    // Deliberately does not call super
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	if (wb!=null)
    		wb.saveState(outState);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	
    	if (Func.AdsModeForChat == 2)
    		return;

    	if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) 
    	{
    		Func.BGAds(this, true);
        } 
    	else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) 
        {
    		Func.BGAds(this, true);
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode==8771)
        {
        	if (data==null) return;
        	
            String fpath = data.getDataString();
            
            if (fpath!=null)
            {
            	FinalPickFile = fpath;
            }
        }
    }

    public static void AddBadge(String msg, boolean N)
    {
        if (!Settings.UseNotifications) return;
        if (IgnoreSecondsTimeout>0) return;
        
        if (note!=null)
        {
	        Intent ii = new Intent(ch, Chat.class);
	        PendingIntent i = PendingIntent.getActivity(ch, 0, ii, 0);
	        ii.putExtra("call", 1);
	        note.setLatestEventInfo(ch, "BriveRa", msg, i);
	        ++BadgeNumber;
	        note.number = BadgeNumber;
	        note.vibrate = null;
	        if (N==true)
	        	note.vibrate = new long[]{500, 200, 200, 500};
	        
	        note.flags |= Notification.FLAG_AUTO_CANCEL;
	        note.flags |= Notification.FLAG_NO_CLEAR;
	        note.flags |= 0x24000000;
	
	        NotificationManager mgr=(NotificationManager)ch.getSystemService(Context.NOTIFICATION_SERVICE);
	        mgr.notify(1, note);
	
	        if (thisWidget==null)
	        	thisWidget = new ComponentName(ch, Wp.class);
	        
	        if (awm==null)
	        	awm = AppWidgetManager.getInstance(ch);
	        	
	        // Update the home screen widget
	        int[] allWidgetIds = awm.getAppWidgetIds(thisWidget);
	        if (allWidgetIds!=null)
	        {
	            Wp.UpdateString(msg);
	            
	            awm.updateAppWidget(thisWidget, Wp.grv(ch));
	        }
        }
    }
    
    public static boolean JellyBeanNotification()
    {
    	boolean r = true;
    	
    	try
    	{
	        
	    	String sClassName = "android.app.Notification";
	
	    	Class.forName(sClassName);
	    	
	    	Intent ii = new Intent(ch, Chat.class);
	    	ii.putExtra("call", 1);
	        PendingIntent i = PendingIntent.getActivity(ch, 0, ii, 0);
	        
	        Bundle b1 = new Bundle();
	        Intent ii2 = new Intent(ch, NotificationResponse.class);
	        ii2.setAction("ACT_1");
	        b1.putInt("com.brivera.brivera.code", 1);
	        ii2.putExtras(b1);
	        PendingIntent dint1 = PendingIntent.getBroadcast(ch, 0, ii2, 0);

	        Intent ii3 = new Intent(ch, NotificationResponse.class);
	        ii3.setAction("ACT_2");
	        ii3.putExtra("com.brivera.brivera.code", 2);
	        PendingIntent dint2 = PendingIntent.getBroadcast(ch, 0, ii3, 0);

	        Intent ii4 = new Intent(ch, NotificationResponse.class);
	        ii4.setAction("ACT_3");
	        ii4.putExtra("com.brivera.brivera.code", 3);
	        PendingIntent dint3 = PendingIntent.getBroadcast(ch, 0, ii4, 0);

	        Notification.Builder b = new Notification.Builder(ch)
	        		.setContentTitle("BriveRa")
	        		.setContentText(ch.getString(R.string.background))
	        		.setSmallIcon(R.drawable.tirc)
	        		.setLargeIcon(BitmapFactory.decodeResource(ch.getResources(), R.drawable.tirc))
	        		.setNumber(++BadgeNumber)
	        		.setVibrate(null)
	        		.setAutoCancel(false)
	        		.setContentIntent(i)
	        		.addAction(R.drawable.ic_action_cancel, ch.getString(R.string.disconnect), dint1)
	        		.addAction(R.drawable.ic_action_shuffle, ch.getString(R.string.sleep), dint2)
	        		.addAction(R.drawable.ic_action_end_call, ch.getString(R.string.ignore), dint3);
	        
	        note = b.build();

	        note.flags |= Notification.FLAG_NO_CLEAR;
	        note.flags |= 0x24000000;

	        NotificationManager mgr=(NotificationManager)ch.getSystemService(Context.NOTIFICATION_SERVICE);
	        mgr.notify(1, note);
	        
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    		
    		r = false;
    	}
    	
    	return r;
    }
    
    public static void PrepareForBackground()
    {
        if (!Settings.UseNotifications) return;
    	if (note==null)
        {
    		// Fall back to the old-style notification when the builder one fails
    		if (!JellyBeanNotification())
    		{
    		
	    		note = new Notification(R.drawable.tirc, ch.getString(R.string.background), System.currentTimeMillis());
	    		
	    		Intent ii = new Intent(ch, Chat.class);
		        PendingIntent i = PendingIntent.getActivity(ch, 0, ii, 0);
		        ii.putExtra("call", 1);
		        note.setLatestEventInfo(ch, "BriveRa", ch.getString(R.string.background), i);
	
		        ++BadgeNumber;
		        note.number = BadgeNumber;
		        note.vibrate = null;
		        note.flags |= Notification.FLAG_AUTO_CANCEL;
		        note.flags |= Notification.FLAG_NO_CLEAR;
		        note.flags |= 0x24000000;
	
		        NotificationManager mgr=(NotificationManager)ch.getSystemService(Context.NOTIFICATION_SERVICE);
		        mgr.notify(1, note);
    		}
        }	
    }
    
    public static void EnterForeground()
    {
    	if (note!=null)
    	{
			((NotificationManager) ch.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
			note = null;
    	}
    }
    
    public static void ResetBadge(boolean NF)
    {
        if (BadgeNumber!=0 || (NF==true))
        {
	    	BadgeNumber = 0;
        }
    }


    public static ArrayList<CHANNELINLIST> ChannelsInList = new ArrayList<CHANNELINLIST>();

    public static class CHANNELINLIST
    {
    	String n = new String();
    	int u;
    	String t = new String(); 
    	
    	// Sorts channels by user count, largest first
    	public static class wc implements Comparator<CHANNELINLIST> 
    	{
    		@Override
    		public int compare(CHANNELINLIST p1, CHANNELINLIST p2)
    		{
    			int i = 0;
    			
    			if (p1==null || p2==null) return i;
    			
    			if (p1.u > p2.u)
    				i = -1;
    			else
    			if (p1.u < p2.u)
    				i = 1;
    			else
    				i = 0;
    			
    			return i;
    		}
    	}
    };

    public static ArrayList<SERVERWINDOW> Connections = new ArrayList<SERVERWINDOW>();
    public static ACTIVEWINDOW CurrentActive = new ACTIVEWINDOW();

    public static void Hilite(int srv, int wnd,int hlt)
    {

        ActionBar.Tab t = FindAATab(srv,wnd);

        if (t!=null)
        {
	    	if (hlt==0) TabIconSet(t, R.drawable.blue16);
	    	if (hlt==1) TabIconSet(t, R.drawable.red16);
	    	if (hlt==2) TabIconSet(t, R.drawable.yellow16);
        }
    }

    public static void RequestLayoutChange()
    {
		if (Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			// Not on the UI thread: ask the first connection's handler to do it
			if (!Chat.Connections.isEmpty() )
	    	{
	    		SERVERWINDOW Sw = Connections.get(0);
    		
	    		if (Sw.rs!=null && Sw.rs.h!=null)
				{
					Message m = new Message();
					
					Bundle b = new Bundle();
					b.putInt("code",55);
					m.setData(b);
				
					Sw.rs.h.sendMessage(m);
				}
	    	}
			
			return;
		}
    	
		ChatLayout c = (ChatLayout)ch.findViewById(R.id.layout);
	    	
		c.requestLayout();
    }
    
    public static int CreateQuery(int sidx, String n)
    {
        int newIndex = -1;
    	ChatLayout c = (ChatLayout)ch.findViewById(R.id.layout);

    	if (c.VisibleRight || c.VisibleLeft)
    	{
    		c.VisibleRight = false;
    		c.VisibleLeft = false;
    		ch.ForVisibleRightSB();
    		RequestLayoutChange();
    	}

    	int idx = sidx;

    	if (idx!=-1)
    	{
	        SERVERWINDOW cc = Connections.get(idx);
	        
	        IRCWINDOW wi = new IRCWINDOW();
	        
	        wi.t = String.format("<span class=\"xinfo\">&rarr;<b>%s</b> %s</span><br>", ls(R.string.query), estr(n));
	        
	        Func.NewWindowAds(ch);
	        
	        wi.n = new String(n);
	        
	        cc.Windows.add(wi); 
	        
	        class TT extends TimerTask
	        {
	        	public int idx;
	        	public int iwnd;
	        	
	        	TT(int index, int windex) 
	        	{
	        		idx = index;
	        		iwnd = windex;
	        	}
	        	
	        	@Override
	        	public void run() 
	        	{
	        		ReloadTabs();
	        		ActivateTab(idx,iwnd);
	        	}
	        }

	        Timer tim = new Timer();
	        tim.schedule(new TT(idx, (cc.Windows.size()-1)), 1000);
	        
	        newIndex = (cc.Windows.size()-1);
    	}
    	
    	return newIndex;
    }


    public static void ToggleFavorite()
    {
    	if (Looper.getMainLooper().getThread() != Thread.currentThread())
    	{
    		ch.runOnUiThread(new Runnable()
    		{
					@Override
					public void run()
					{
			    		ToggleFavorite();
					}
    		});
    		
    		return;
    	}

    	if (CurrentActive.isrv==-1) return;
    	if (CurrentActive.isrv>=Connections.size()) return;

    	SERVERWINDOW  sw= Connections.get(CurrentActive.isrv);

    	if (sw.Windows.size()<=CurrentActive.iwnd || CurrentActive.iwnd==-1) return;

    	IRCWINDOW wi = sw.Windows.get(CurrentActive.iwnd);
	
    	if (wi.IsChannel()==true)
    	{
    		String[] chlist = Func.Favorites.split(",");
    		
    		int idxf = -1;
    		
    		for (int i=0;i<chlist.length;i++)
    		{
    			
    			if (chlist[i].equalsIgnoreCase(wi.n))
    			{
    				idxf = i;
    				break;
    			}
    		}
    		
    		if (idxf!=-1)
    		{
	    		Func.Favorites = "";
	    		
	    		for (int i=0;i<chlist.length;i++)
	    			if (i!=idxf)
	    			{
	    				if (Func.Favorites.length()>0) Func.Favorites += ",";
	    				Func.Favorites += chlist[i];
	    			}
    		}
            else
            {
            	if (Func.Favorites.length()>0) Func.Favorites += ",";
            	Func.Favorites += wi.n;
            }
    		
            Settings.Save(ch);
            
            try 
            { 
            	ch.invalidateOptionsMenu(); 
            }
            catch (Throwable e) 
            {} 
    	}
    }

    public static void JoinAnother()
    {
    	 if (note!=null) return;
    	 
    	if (Looper.getMainLooper().getThread() != Thread.currentThread())
    	{
    	 
	     	if (!Chat.Connections.isEmpty() )
	    	{
	    		SERVERWINDOW Sw = Connections.get(0);
    		
	    		if (Sw.rs!=null && Sw.rs.h!=null)
				{
					Message m = new Message();
					
					Bundle b = new Bundle();
					b.putInt("code",51);
					b.putString("text", "");
					m.setData(b);
				
					Sw.rs.h.sendMessage(m);
				}
	    	}
    		return;
    	}

		final String optionsPath = String.format("%s/options.xml", Func.GetStorageRoot2(ch));
		
	    final XML optionsXml = new XML(optionsPath); 
	    
	    optionsXml.GetRootElement().FindVariableZ("rc", false, true).GetValue();
	    
	    final String[] chlist = new String(Func.Favorites).split(",");
	    
	    if (Act_Main.Tirc3)
	    {
	    	ArrayList<Func.PickQuestionItem> pqs = new ArrayList<Func.PickQuestionItem>();
	    	
    		Func.PickQuestionItem pq0 = new Func.PickQuestionItem();
    		pq0.s = ch.getString(R.string.typechannel);
    		pq0.res = R.drawable.ic_action_chat;
    		pq0.fgc = -65536;
    		pqs.add(pq0);

		    for (int i=0;i<chlist.length;i++)
		    {
		    	Func.PickQuestionItem pq = new Func.PickQuestionItem();
	    		pq.s = chlist[i];
	    		pq.res = R.drawable.ic_action_view_as_list;
	    		pqs.add(pq);
		    }

	        new Func.PickItemFragment(ch, new Func.PickCompleted() 
	        {
				@Override
				public void Done(int idx) 
				{
					if (idx==0)
                    {
                        
						final Func.AlertResponse a2 = new Func.AlertResponse(ch) 
						{
								@Override
								public void foo(String it) 
								{
									String x = it;
									
									if (x.length()>0 && x.charAt(0)!='#' && x.charAt(0)!='&') x = new String("#").concat(x);
									
									Chat.Execute( String.format("/join %s\r\n",x), -1, -1 );
									
									// Remember the typed channel in front of the favorites
									String tot = String.format("%s,", x);
								    
									for (int i=0;i<chlist.length && i<20;i++)
									{
										if (i!=0) tot+=",";
										tot+=chlist[i];
									}
									
		                            optionsXml.GetRootElement().FindVariableZ("rc", false, true).SetValue(tot);
		                            					                            
		                            optionsXml.Save(optionsPath);
								}
						};

						Func.Alert(ch, "", ch.getString(R.string.typechannel), true, true, "", a2, null);
						
                    }
                    else
                    	if (idx>=1)
                    	{
                    		Chat.Execute(String.format("/join %s\r\n", chlist[idx-1]), -1, -1);
                    	}
				}
			},  ch.getString(R.string.join), pqs, null, null, true).show(ch.getSupportFragmentManager(), "");
	    	
	    }
	    else
	    {
	    
		    QuickAction mQuickAction  = new QuickAction(ch);
		    
		    ActionItem etItem = new ActionItem(-1, ch.getString(R.string.typechannel), ch.getResources().getDrawable(R.drawable.ic_action_paste));
    		etItem.E_TextSize = 22;
	        mQuickAction.addActionItem(etItem); 
		    
		    for (int i=0;i<chlist.length;i++)
		    {
		    	ActionItem ittt = new ActionItem(i, chlist[i], ch.getResources().getDrawable(R.drawable.ic_action_chat));
	    		ittt.E_TextSize = 22;
		        mQuickAction.addActionItem(ittt); 
		    }
		    
		    mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
		    {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) 
				{
					if (actionId==-1)
                    {
                    	final Func.AlertResponse a2 = new Func.AlertResponse(ch) 
						{
								@Override
								public void foo(String it) 
								{
									String x = it;
									
									if (x.length()>0 && x.charAt(0)!='#' && x.charAt(0)!='&') x = new String("#").concat(x);
									
									Chat.Execute( String.format("/join %s\r\n",x), -1, -1 );
									
									// Remember the typed channel in front of the favorites
									String tot = String.format("%s,", x);
								    
									for (int i=0;i<chlist.length && i<20;i++)
									{
										if (i!=0) tot+=",";
										tot+=chlist[i];
									}
									
		                            optionsXml.GetRootElement().FindVariableZ("rc", false, true).SetValue(tot);
		                            					                            
		                            optionsXml.Save(optionsPath);
								}
						};

						Func.Alert(ch, "", ch.getString(R.string.typechannel), true, true, "", a2, null);
						
                    }
                    else
                    	if (actionId<chlist.length)
                    	{
                    		Chat.Execute(String.format("/join %s\r\n", chlist[actionId]), -1, -1);
                    	}
				}
			});
		         
		    View vw = ch.findViewById(R.id.action_join);
		    

		    if (vw==null)
		    	vw = Chat.wb;
			
		    mQuickAction.show(vw);
	    }
    };



    public static void ServerDie(int isrv)
    {
		if (isrv<Connections.size())
		{
    		try
    		{
	   			Connections.get(isrv).istr.close();
	   		
	   			Connections.get(isrv).ostr.close();
    		}
    		catch (Throwable e) { e.printStackTrace(); }  
    	}
    }
    
    public static void ServerQuit(int isrv)
    {
        if (isrv<Connections.size())
        {
        	ServerDie(isrv);
        	
        	Connections.remove(isrv);
        	
        	ReloadTabs();
        	
        	UpdateList(false);
        }
    }

    public static void FinishAllFinal()
    {
        Func.EndIdent();
        
 
        if (ch!=null)
        {
        	if (Act_Main.AdsActive)
        	{
		        ch.finish();
		        ads.ShowInterstitial(Act_Main.ct);
		        Act_Main.AdsActive = true;
        	}
        	else
        	{
		        ch.finish();
		        Act_Main.AdsActive = true;
        	}
        }
    }

    public static void WbEnd()
    {
		if (Settings.RunOnUI)
		{
	        ch.runOnUiThread(new Runnable()
	        {
					@Override
					public void run()
					{
						wb.loadUrl("javascript:end()");
					}
	        });
		}
		else
        	wb.loadUrl("javascript:end()");
    }

    public static void TimerServerQuit(int isrv,int tim)
    {

		new CountDownTimer(tim, 500)
		{
			int s;
			
			
			@Override
			public void onTick(long millisUntilFinished) 
			{
			}

			public CountDownTimer set(int isrv)
			{
				s = isrv;
				
				return this;
			}
			
			@Override
			public void onFinish() 
			{
				ServerQuit(s);
				
				if (Connections.isEmpty()==true)
				{
					
					FinishAllFinal();
				}
				else
				{
					ActivateTab(0,-1);
				}
			}
		  }.set(isrv).start();


    }
    
	public static String estr(String e)
	{
		return( estr2(e,false,false) );
	}

    public static String link(String url)
    {
        String href = (url==null) ? url : url.replace("\"", "&quot;");
        return String.format("<a href=\"%s\">%s</a>",href,url);
    }

    public static String urld(String e)
    {

        if (e==null) return e;

        if (e.contains("http://")==false && e.contains("www.")==false) return e;



        String ne = new String(e);

        String[] words = e.split(" ");

        for (int i=0;i<words.length;i++)
        {
            if (words[i].startsWith("http://") || words[i].startsWith("www."))
            {
                ne = ne.replace(words[i], link(words[i]));
            }
        }

        return( ne );
    }
    
    public static MyTabListener tl = new MyTabListener();
    
    public static boolean HasShownAdsMessage = false;
    
    public static boolean ChatReady = true;
    
    // Turns banner ads off once a banner fails or is clicked
    ADS.ADSNotification not = new ADS.ADSNotification()
    {
    	@Override
    	public void AdShown(ADS.TYPE t, ADS.ADTYPE at) {}

    	@Override
    	public void AdLoaded(ADS.TYPE t, ADS.ADTYPE at) {}

    	@Override
    	public void AdHidden(ADS.TYPE t, ADS.ADTYPE at) {}

    	@Override
    	public void AdFailed(ADS.TYPE t, ADS.ADTYPE at)
    	{
    		if (at == ADS.ADTYPE.BANNER)
    		{
    			Act_Main.AdsActive = false;
    			Func.ReleaseAds(Chat.ch);
    		}
    	}

    	@Override
    	public void AdClicked(ADS.TYPE t, ADS.ADTYPE at, View v)
    	{
    		if (at == ADS.ADTYPE.BANNER)
    		{
    			Act_Main.AdsActive = false;
    			Func.ReleaseAds(Chat.ch);
    		}
    	}
    };
    
}
