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
import android.graphics.drawable.GradientDrawable;
import android.widget.AdapterView;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import android.graphics.Color;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import org.apache.http.conn.ssl.SSLSocketFactory;
import java.util.Collections;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.teleal.cling.support.model.PortMapping;

public class Chat  extends ActionBarActivity
{
    static int SwipeMessage = 0;   
    public static Chat ch = null;
    
	public static ADS ads = null;
	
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
    
    public static class ACTIVEWINDOW 
    {
        int isrv = -1;
        int iwnd = -1;
    };
        
    public static Random rand = new Random();
        
    public String FinalPickFile = null;
	static String StringForAutoCompletionByTab = new String();
    
    public static String ForNamesListNick = new String();
    		  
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
    		cc = Func.THEME.GetCoARGB(colorName);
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
	        ii.putExtra("call", 1);
	        PendingIntent i = PendingIntent.getActivity(ch, 0, ii, 0);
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
	            
	            awm.updateAppWidget(thisWidget, Wp.GetViews(ch));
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
		        ii.putExtra("call", 1);
		        PendingIntent i = PendingIntent.getActivity(ch, 0, ii, 0);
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

    public static class CHANNELINLIST {
        String n = new String();
        int u;
        String t = new String();

        /**
         * Sorts channels by user count, highest first. A null entry compares equal to anything.
         */
        public static class ByUsers implements Comparator<CHANNELINLIST> {
            @Override
            public int compare(CHANNELINLIST p1, CHANNELINLIST p2) {
                if (p1 != null && p2 != null) {

                    if (p1.u > p2.u)
                        return -1;
                    else if (p1.u < p2.u)
                        return 1;
                    else
                        return 0;
                } else
                    return 0;
            }
        }
    }


    public static ArrayList<SERVERWINDOW> Connections = new ArrayList<SERVERWINDOW>(0);

    public static ACTIVEWINDOW CurrentActive = new ACTIVEWINDOW();

    public static void Hilite(int srv, int wnd,int hlt)
    {

        ActionBar.Tab t = FindActionBarTab(srv,wnd);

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
	        
	        final Timer tim = new Timer();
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
	        		tim.cancel();
	        	}
	        }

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

		final String optionsPath = String.format("%s/options.xml", Func.GetStorageRoot(ch));
		
	    final XML optionsXml = new XML(optionsPath); 
	    
	    optionsXml.GetRootElement().FindVariableZ("rc", false, true).GetValue();
	    
	    final String[] chlist = new String(Func.Favorites).split(",");
	    
	    if (Act_Main.Tirc3)
	    {
	    	ArrayList<Func.PickQuestionItem> pqs = new ArrayList<Func.PickQuestionItem>();
	    	
    		Func.PickQuestionItem pq0 = new Func.PickQuestionItem();
    		pq0.s = ch.getString(R.string.typechannel);
    		pq0.res = R.drawable.ic_action_chat;
    		pq0.fgc = Color.RED;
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
								public void OnAnswer(String x) 
								{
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
								public void OnAnswer(String x) 
								{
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
            // A word already linked (the same address earlier in the line) is not linked again
            if ((words[i].startsWith("http://") || words[i].startsWith("www.")) && !ne.contains(link(words[i])))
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
	String html = new String();
	
	int len = text.length();
		
	for (int i = 0; i < len; i++)
	{
		char c1 = text.charAt(i);
		if (ReplaceSpaces && c1 == ' ')
		{
			html += "&nbsp;";
		}
		else
		if (c1 == '<')
		{
		html += "&lt;";
		}
		else
		if (c1 == '>')
		{
		html += "&gt;";
		}
		else
		if (c1 == '\'')
		{
		html += "&apos;";
		}
		else
		if (c1 == '&')
		{
		html += "&amp;";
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
				html += "<b>";
			else
				html += "</b>";
			
			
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
				html += "<i>";
			else
				html += "</i>";
			
			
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
			int TypeOfEffect = c2;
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
					html += x;
				else
					html += "</font>";
				
				
					if(ToggleBig == false )
						ToggleBig = true;
					else
						ToggleBig = false;
			}
			if (TypeOfEffect == 50)
			{
				if(!ToggleMarquee )
					html += "<marquee>";
				else
					html += "</marquee>";
				
				
					if(ToggleMarquee == false )
						ToggleMarquee = true;
					else
						ToggleMarquee = false;
			}
			if (TypeOfEffect == 51)
			{
				if(!ToggleProgressive )
					html += "<span class=\"xprogressive\">";
				else
					html += "</span>";
				
				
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
				html += "</font>";
			
			ActiveFont = false;
			if(ActiveSpan && !Settings.IgnoreIRCEffects)
				html += "</span>";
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
							Foreground = Foreground * 10 + j2 - 48;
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
									Background = Background * 10 + j2 - 48;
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
						html += String.format("<font color=\"%s\">",irccolors[Foreground - 1]);
						ActiveFont = true;
						}
					}
					else if (Background >= 1 && Background <= 16)
					{
						if(!Settings.IgnoreIRCEffects)
						{
						html += String.format("<span style= \"background-color: %s\"><font color=\"%s\">",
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
		html += c1;
		}
		
	}
	
	
	if(!Settings.IgnoreIRCEffects)
	{
	if(ToggleMarquee )
	{
		html += "</marquee>";
	}
	if(ToggleProgressive)
	{
		html += "</span>";
	}
	if(ToggleBig)
	{
		html += "</font>";
	}
	if(ToggleBold)
	{
		html += "</b>";
	}
	if(ToggleItalics)
	{
		html += "</i>";
	}
	if(ActiveFont)
	{
		html += "</font>";
	}
	if(ActiveSpan)
	{
		html += "</span>";
	}
	}
	
	if(Settings.UseSmileys)
	if(ReplaceSmileys)
	{
	}
	return urld(html);
	}
	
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
			// Rebuilding the tabs selects the first one, so the window in view is kept first.
			int isrv = CurrentActive.isrv, iwnd = CurrentActive.iwnd;
			UpdateActionBar();
			ActivateTab(isrv,iwnd);
		}
	}
	
	public static void UpdateList(final boolean KeepExistingIndex)
	{
		if(ch!=null)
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
							public void OnAnswer(String x) {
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
					public void OnAnswer(String x) {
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

	public static class IRCHISTORY
	{
		/**
		 * Browse position in h; 0 is the newest line.
		 */
		int idx;
        ArrayList<String> h = new ArrayList<String>(0);
	}


    public static class IRCUSER {
        public String u = new String();
        public String n = new String();
        public String altn = new String();
        public String d = new String();
    }

    public static class SERVER {
        int SSL;
        String name;
        String address;
        int Port;
        String nick;
        String email;
        String your_name;
        String password;
        String startup;

        public SERVER(SERVER s) {
            SSL = s.SSL;
            name = new String(s.name);
            address = new String(s.address);
            Port = s.Port;
            nick = new String(s.nick);
            email = new String(s.email);
            your_name = new String(s.your_name);
            password = new String(s.password);
            startup = new String(s.startup);
        }

        public SERVER() {
            SSL = 0;
            name = new String();
            address = new String();
            Port = 0;
            nick = new String();
            email = new String();
            your_name = new String();
            password = new String();
            startup = new String();
        }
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
					a = DefaultAlias(b);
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
				int idx = Connections.indexOf(sw);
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
			a = "";
		}
		return a;
	}

	// Handles a line typed by the user: history, aliases, scripts, then sends it as a message or a raw command.
	public static boolean Execute(String a, int ForceActiveServer, int ForceActiveWindow)
	{
		if (a==null) return false;
		if (a.length()==0) return false;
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
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean				result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) 
			OptEffects();
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			UpArrow();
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
										if (sw.Windows.size() > CurrentActive.iwnd)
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
	 * oldicon holds the last icon set by TabIconSet.
	 */
	public static class TabObject
	{
		public TabObject(int s, int w)
		{
			is = s;
			iw = w;
			oldicon = 0;
		}
		public int is=0;	// Server number
		public int iw=0;	// =-1 means server tab(!), >-1 :index in the window
		public int oldicon=0;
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
					// icon is applied and recorded in oldicon, on a tab still in the action bar.
					// The main-thread branch sets and records the icon directly.
					if (FindActionBarTab(to.is, to.iw) == t && (res != R.drawable.red16 || to.oldicon != R.drawable.yellow16))
					{
						t.setIcon(res);
						to.oldicon = res;
					}
				}
			});
		}
		else
		{
			t.setIcon(res);
			((TabObject) t.getTag()).oldicon = res;
		}
	}

	/**
	 * Finds the tab by its TabObject tag. Returns null when there is no activity, no action bar or
	 * no match.
	 */
	public static ActionBar.Tab FindActionBarTab(int serverIndex, int windowIndex)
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
			ActionBar.Tab t = FindActionBarTab(serverIndex, windowIndex);
			if (t == null)
			{
				UpdateActionBar();
				t = FindActionBarTab(serverIndex, windowIndex);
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

    public static class JsInterface {
        @JavascriptInterface
        public void run() {

        }
    }
    public static void LoadPage(Activity act, final String tt)
    {
        if (Settings.RunOnUI)
        {
            if (Looper.getMainLooper().getThread() != Thread.currentThread())
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wb.loadDataWithBaseURL(null, tt, "text/html", "UTF-8", null);
                    }});
            else
                wb.loadDataWithBaseURL(null, tt, "text/html", "UTF-8", null);
        }
        else
            wb.loadDataWithBaseURL(null, tt, "text/html", "UTF-8", null);
    }
    static public void wbl(Activity act, String t)
    {
        ChatReady = false;
        LoadPage(act,t);
    }
    public static void AddOrHilite(int Index, int iWnd, String t, boolean AlsoAddText)
    {
        if (Index == -1 || Index >= Connections.size())
            return;
        SERVERWINDOW sw = Connections.get(Index);
        if (!Chat.IsPaused && Chat.CurrentActive.isrv == Index && Chat.CurrentActive.iwnd == iWnd) {
            Chat.AddText(t);
        }
        else {
            Chat.Hilite(Index, iWnd, 1);
        }
        if (AlsoAddText)
        {
            if (iWnd == -1)
                sw.ServerText += t;
            else
            {
                IRCWINDOW iw = Connections.get(Index).Windows.get(iWnd);
                iw.t += t;
            }
        }
    }

    public static void AddText(String t)
    {
        if (t == null)
            return;
        if (!ChatReady || wb == null) {
            if (CurrentActive.isrv == -1)
                return;
            if (CurrentActive.isrv >= Chat.Connections.size())
                    return;
            SERVERWINDOW sw = Chat.Connections.get(CurrentActive.isrv);
            if (CurrentActive.iwnd != -1 && CurrentActive.iwnd < sw.Windows.size())
            {
                IRCWINDOW ircwindow = sw.Windows.get(CurrentActive.iwnd);
                ircwindow.PendingActive += t;
            }
            else
                sw.PendingActive += t;
            return;
        }
        String x = Chat.trimx(t);
        if (x.length() == 0)
            return;
        if (Settings.RunOnUI) {
            final String x2 = new String(x);
            ch.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wb.loadUrl(String.format("javascript:addtext('%s');", x2));
                }
            });
        }
        else
            wb.loadUrl(String.format("javascript:addtext('%s');", x));
    }



    @Override
    protected void onDestroy() {
        ch = null;
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        Func.Localize(this);

        if (Act_Main.NewInterface)
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        else {
            setTheme(android.R.style.Theme_NoTitleBar);
        }
        super.onCreate(savedInstanceState);

        ads = new ADS(ADS.TYPE.MOBFOX, not);
        ads.InitMobFox(this, "YOUR_MOBFOX_PUBLISHER_ID");
        ch = this;
        Settings.ADS_ID = R.id.adid;
        if (Build.VERSION.SDK_INT < 11 || true) {

            if (Func.IsWear(this))
                setContentView(R.layout.chatsmallnewnoads);
            else if (Func.AdsModeForChat == 3) {
                setContentView(R.layout.chatsmallnew_startapp);
            } else if (Func.AdsModeForChat == 2) {
                setContentView(R.layout.chatsmallnew_appodeal);
            } else if (Func.AdsModeForChat == 1) {
                setContentView(R.layout.chatsmallnewnoads);
            } else
                setContentView(R.layout.chatsmallnew_admob);
            leftl = (ListView) findViewById(R.id.list1);
            rightl = (ListView) findViewById(R.id.list2);
            CreateRightListOnce();

            wb = (MyWebView) findViewById(R.id.webview);
            edt = (AutoCompleteTextView) findViewById(R.id.input);
            edta = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
            edt.setAdapter(edta);
            ApplyColors();

        }


        if (wb != null) {
            ChatReady = false;
            wb.getSettings().setJavaScriptEnabled(true);
            wb.getSettings().setDomStorageEnabled(true);
            try {
                wb.getSettings().setBuiltInZoomControls(false);
                wb.getSettings().setDisplayZoomControls(false);
                wb.setHorizontalScrollBarEnabled(false);
            } catch (Throwable e1) {

            }

            wb.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean ret = false;
                    if (url != null) {
                        if (url.startsWith("http://")) {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            ret = true;
                        } else if (url.startsWith("www.")) {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
                            ret = true;
                        } else if (url.startsWith("channel:")) {
                            String xy;
                            char a = url.charAt(8);
                            if (a == '#' || a == '&')
                                xy = String.format("/join %s\r\n", url.substring(8));
                            else
                                xy = String.format("/join #%s", url.substring(8));

                            Chat.Execute(xy, -1, -1);
                            ret = true;
                        } else if (url.startsWith("cmd:")) {
                            String a = url.substring(4);

                            Chat.Execute(a, -1, -1);
                            ret = true;
                        } else
                        if (url.startsWith("nick:")) {
                            String a = url.substring(5);

                            if (rightl == null)
                                return true;

                            if (NickListAdapter.Items != null) {
                                for (int i=0;i<NickListAdapter.Items.size();i++) {
                                    MyListItem m = NickListAdapter.Items.get(i);
                                    if (new IRCNAME(m.n1).WithoutPrefix().equalsIgnoreCase(a)) {
                                        if (Chat.CurrentActive.isrv == -1)
                                            break;
                                        if (Chat.CurrentActive.isrv >= Chat.Connections.size())
                                            break;

                                        SERVERWINDOW sw = Chat.Connections.get(Chat.CurrentActive.isrv);
                                        if (sw.Windows.size() <= Chat.CurrentActive.iwnd || Chat.CurrentActive.iwnd == -1)
                                            break;
                                        IRCWINDOW wi = sw.Windows.get(Chat.CurrentActive.iwnd);
                                        if (!wi.IsChannel())
                                            break;
                                        NickOp(sw, wi, wb, i);
                                        break;
                                    }
                                }
                            }
                            return true;
                        }
                    }
                    return ret;
                }
            });

            wb.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        ChatReady = true;
                        // Flush text that arrived while the page was loading. Pending text is
                        // already in ServerText or the window's t, so only the active window's is
                        // added to the page; the others' is dropped, as their next page holds it.
                        for (int i = 0; i < Connections.size(); i++)
                        {
                            SERVERWINDOW sw = Connections.get(i);

                            if (Chat.CurrentActive.isrv == i && Chat.CurrentActive.iwnd == -1) {
                                if (sw.PendingActive.length() > 0) {
                                    Chat.AddText(sw.PendingActive);
                                    sw.PendingActive = new String("");
                                }
                            } else {
                                if (sw.PendingActive.length() > 0) {
                                    sw.PendingActive = new String("");
                                }
                            }
                            for (int y=0;y<sw.Windows.size();y++)
                            {
                                IRCWINDOW wi = sw.Windows.get(y);
                                if (Chat.CurrentActive.isrv == i && Chat.CurrentActive.iwnd == y)
                                {
                                    if (wi.PendingActive.length() > 0) {
                                        Chat.AddText(wi.PendingActive);
                                        wi.PendingActive = new String("");
                                    }
                                }
                                else {
                                    if (wi.PendingActive.length() > 0) {
                                        wi.PendingActive = new String("");
                                    }
                                }
                            }
                        }

                        boolean IsList = false;
                        if (Chat.CurrentActive.isrv != -1 && Chat.CurrentActive.isrv < Chat.Connections.size()) {
                            SERVERWINDOW sw = Chat.Connections.get(Chat.CurrentActive.isrv);
                            if (Chat.CurrentActive.iwnd < sw.Windows.size() && Chat.CurrentActive.iwnd != -1) {
                                IRCWINDOW li = sw.Windows.get(Chat.CurrentActive.iwnd);
                                if (li.IsList)
                                    IsList = true;
                            }
                        }
                        if (!IsList)
                            WbEnd();

                        if (BeginIS != -1)
                            ConnectInExistingChat(Chat.ch, BeginIS);
                        BeginIS = -1;
                    }
                }
            });
            wb.addJavascriptInterface(new JsInterface(), "BriveRa");
            String a = GetStringForActiveWindow();
            if (a == null) {
                a = String.format("%s%s", Func.GetHTMLPrefix(), Func.GetHTMLSuffix());
            }
            wbl(ch, a);
        }

        if (edt != null) {
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (Settings.EnableAutoComplete) {
                        String a = edt.getText().toString();
                        AutoComplete(a);
                    }
                }
            });
            edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId == EditorInfo.IME_NULL && event != null) ||
                            (actionId == EditorInfo.IME_ACTION_SEND)) {
                        String a = edt.getText().toString();
                        edt.getText().clear();

                        Chat.Execute(a, -1, -1);
                        return true;
                    }
                    return false;
                }
            });
        }
        if (Act_Main.AdsActive) {
            Func.BGAds(this, false);
            if (!HasShownAdsMessage) {
                HasShownAdsMessage = true;
                Toast(ch.getString(R.string.supportme), "Ads");
            }
        }

        if (Settings.InDebug)
            Func.ReleaseAds(this);
    }


    public static boolean StartChat(Context ct, int iS)
    {
        BeginIS = iS;
        if (ch == null) {
            Func.Start(ct, Chat.class);
            return false;
        }
        BeginIS = -1;
        return true;


    }

    public static void AutoCompleteForNewInterface(boolean force)
    {
        try {
            if (edta != null && (edta.isEmpty() || force))
            {
                edta.clear();
                int as = Chat.CurrentActive.isrv;
                if (as != -1) {
                    SERVERWINDOW cc = Chat.Connections.get(as);
                    int aw = Chat.CurrentActive.iwnd;
                    if (aw != -1) {
                        IRCWINDOW iw = cc.Windows.get(aw);
                        if (iw.IsChannel()) {
                            // Offer the nicks of the channel
                            for (int i = 0; i < iw.names.size(); i++) {
                                IRCNAME n = iw.names.get(i);
                                edta.add(new String(n.WithoutPrefix()));
                            }
                        }
                        else {
                            edta.add(new String(cc.s.nick));
                            edta.add(new String(iw.n));
                        }
                    } else {
                        edta.add(new String(cc.s.nick));
                    }

                    edt.setAdapter(edta);

                }
            }
        } catch (Throwable e)
        {

        }
    }

    public static boolean AutoComplete(String NotKey) {
        AutoCompleteForNewInterface(false);
        return false;
    }

    public void TextEffects() {

        final View vw = ch.findViewById(R.id.action_m2);
        Func.Popup(ch, vw,
                new int[] {
                        R.string.effects, R.drawable.ic_action_shuffle,
                        R.string.colors,  R.drawable.ic_action_edit,
                        R.string.pausetext,  R.drawable.ic_action_pause,
                        R.string.cleartext,  R.drawable.ic_action_cancel,
                        R.string.scripts,  R.drawable.ic_action_event,
                        R.string.themes,  R.drawable.ic_action_paste },
                new Func.PopupResponse() {
                    @Override
                    public void OnSelect(Context ct, int p) {
                        if (p == 0) {

                            Func.Popup(Chat.ch, vw,
                                    new int[]{
                                            R.string.bold, R.drawable.ic_action_edit,
                                            R.string.italics, R.drawable.ic_action_edit
                                    },
                                    new Func.PopupResponse() {
                                        @Override
                                        public void OnSelect(Context ct, int p) {
                                            String s1 = edt.getText().toString();
                                            if (p == 0) {
                                                s1 += String.format("%c", 2);
                                            }
                                            if (p == 1) {
                                                s1 += String.format("%c", 0x16);
                                            }
                                            edt.setText(s1);
                                            edt.setSelection(edt.getText().length());
                                            edt.requestFocus();
                                        }
                                    });
                        }
                        if (p == 1) {

                            if (Act_Main.Tirc3) {
                                final ArrayList<Func.PickQuestionItem> pps = new ArrayList<Func.PickQuestionItem>(0);
                                for (int i = 0; i < 16; i++) {
                                    Func.PickQuestionItem p4 = new Func.PickQuestionItem();
                                    p4.s = "";
                                    p4.drw = CreateDrawableOfIRCCOlor(i);
                                    pps.add(p4);
                                }

                                new Func.PickItemFragment(Chat.ch, new Func.PickCompleted() {

                                    @Override
                                    public void Done(int idx) {
                                        String s1 = edt.getText().toString();
                                        s1 += String.format("%c%d", 3, idx + 1);
                                        edt.setText(s1);
                                        edt.setSelection(edt.getText().length());
                                        edt.requestFocus();

                                    }
                                }, Chat.ch.getString(R.string.colors), pps, null, null, true).show(Chat.ch.getSupportFragmentManager(), "");


                            } else {
                                QuickAction mQuickAction = new QuickAction(Chat.ch);
                                for (int i = 0; i < 16; i++) {
                                    ActionItem a = new ActionItem(i, " ", CreateDrawableOfIRCCOlor(i));
                                    a.E_TextSize = 22;

                                    mQuickAction.addActionItem(a);
                                }
                                mQuickAction.setOnActionItemClickListener(new net.londatiga.android.QuickAction.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(QuickAction source, int pos, int actionId) {

                                        String s1 = edt.getText().toString();
                                        s1 += String.format("%c%d", 3, actionId + 1);
                                        edt.setText(s1);
                                        edt.setSelection(edt.getText().length());
                                        edt.requestFocus();
                                    }
                                });
                                View vw = Chat.ch.findViewById(R.id.action_m2);
                                if (vw == null)
                                    vw = Chat.wb;
                                mQuickAction.show(vw);
                            }

                        } else if (p == 2) {
                            IsPaused = !IsPaused;
                        } else if (p == 3) {
                            if (CurrentActive.isrv < Chat.Connections.size() && CurrentActive.isrv != -1) {


                                if (CurrentActive.iwnd == -1)
                                    Chat.Connections.get(CurrentActive.isrv).ServerText = new String();
                                else {
                                    Chat.Connections.get(CurrentActive.isrv).Windows.get(CurrentActive.iwnd).t = new String();
                                }
                                Chat.ActivateTab(CurrentActive.isrv, CurrentActive.iwnd);
                            }
                        } else if (p == 4) {
                            if (Act_Main.Tirc3) {
                                final ArrayList<Scripts.SCRIPT> ses = new ArrayList<Scripts.SCRIPT>(0);
                                final ArrayList<Func.PickQuestionItem> pps = new ArrayList<Func.PickQuestionItem>(0);

                                for (int i = 0; i < Scripts.AllScripts.size(); i++) {
                                    Scripts.SCRIPT s = Scripts.AllScripts.get(i);
                                    if (s.Trigger.length() > 0)
                                        continue;

                                    ses.add(s);
                                    Func.PickQuestionItem p4 = new Func.PickQuestionItem();
                                    p4.s = String.format("/%s", s.Name);
                                    p4.res = R.drawable.ic_action_event;
                                    pps.add(p4);
                                }

                                {
                                    Func.PickQuestionItem p4 = new Func.PickQuestionItem();
                                    p4.s = String.format("%s", Chat.this.getString(R.string.scripts));
                                    p4.res = R.drawable.ic_action_chat;
                                    pps.add(p4);
                                }
                                new Func.PickItemFragment(Chat.ch, new Func.PickCompleted() {

                                    @Override
                                    public void Done(int idx) {


                                        if (idx == pps.size()-1)
                                            Func.Start(Chat.ch, Scripts.class);
                                        else {
                                            if (idx < ses.size()) {
                                                Scripts.SCRIPT s = ses.get(idx);
                                                s.Run(Chat.CurrentActive.isrv,String.format("/%s",s.Name));
                                            }
                                        }
                                    }
                                }, Chat.ch.getString(R.string.scripts), pps, null, null, true).show(Chat.ch.getSupportFragmentManager(), "");
                            } else {
                                QuickAction mQuickAction = new QuickAction(Chat.ch);
                                for (int i = 0; i < Scripts.AllScripts.size(); i++) {
                                    Scripts.SCRIPT s = Scripts.AllScripts.get(i);
                                    if (s.Trigger.length() > 0)
                                        continue;

                                    ActionItem a = new ActionItem(i, String.format("/%s", s.Name), Chat.ch.getResources().getDrawable(R.drawable.ic_action_event));
                                    a.E_TextSize = 22;

                                    mQuickAction.addActionItem(a);
                                }
                                {
                                    ActionItem a = new ActionItem(-1, Chat.this.getString(R.string.scripts), Chat.ch.getResources().getDrawable(R.drawable.ic_action_chat));
                                    a.E_TextSize = 22;

                                    mQuickAction.addActionItem(a);
                                }

                                mQuickAction.setOnActionItemClickListener(new net.londatiga.android.QuickAction.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(QuickAction source, int pos, int actionId) {

                                        if (actionId == -1)
                                            Func.Start(Chat.ch, Scripts.class);
                                        else {
                                            if (actionId < Scripts.AllScripts.size()) {
                                                Scripts.SCRIPT s = Scripts.AllScripts.get(actionId);
                                                s.Run(Chat.CurrentActive.isrv,String.format("/%s",s.Name));
                                            }
                                        }
                                    }
                                });
                                View vw = Chat.ch.findViewById(R.id.action_m2);
                                if (vw == null)
                                    vw = Chat.wb;
                                mQuickAction.show(vw);
                            }
                        } else if (p == 5) {
                            Func.FillThemes();

                            String[] strid = new String[] {
                                    getString(R.string._default),
                                    getString(R.string.white),
                                    getString(R.string.gray),
                                    getString(R.string.black),
                                    getString(R.string.pink),
                                    getString(R.string.green),
                            };
                            int[] vx = new int[] {
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings,
                                    R.drawable.ic_action_settings
                            };
                            View vw = ch.findViewById(R.id.action_m2);
                            if (vw == null)
                                vw = wb;
                            Func.Popup2(Chat.ch,vw, strid, vx, new Func.PopupResponse() {
                                @Override
                                public void OnSelect(Context ct, int p) {
                                    if (p < Func.Themes.size()) {
                                        Func.CurrentTheme = Func.Themes.get(p);
                                        Settings.CTheme = p;
                                        Settings.Save(Chat.ch);
                                        ApplyColors();
                                    }
                                }
                            });

                        }

                    }
                });
    }

    public static class MyHandler extends Handler {
        public Context context = null;

        public MyHandler(Context x, Receiver r) {
            context = x;
            receiver = r;
        }

        public abstract static class Receiver {
            public abstract void Handle(MyHandler sender, Message msg);
        }

        public Receiver receiver = null;

        /**
         * Messages are dropped when there is no handler or the message is null.
         */
        @Override
        public void handleMessage(Message msg) {
            if (receiver != null)
                if (msg != null)
                    receiver.Handle(this, msg);

        }
    }

	
	public static class MyTabListener implements ActionBar.TabListener
	{
		public void Select(ActionBar.Tab t)
		{
	        TabObject to = (TabObject)t.getTag();
	        if( to.is<Connections.size() ) {      	
		        SERVERWINDOW cc = Connections.get(to.is);
		        if( to.iw>=0 && to.iw<cc.Windows.size() ) {
		        	cc.Windows.get(to.iw).lit=0;
		            cc.Windows.get(to.iw).litcount=0;
		        } else { 
		        	cc.lit=0;
		        }
		        Chat.TabIconSet(t, R.drawable.blue16);
		        Chat.IsPaused=false;
		        Chat.ActivateTab(to.is, to.iw);
	        }

		}
		
		@Override
		public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft)
		{
		}

		@Override
		public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft)
		{
			Select(t);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft)
		{
			
		}

	}


public static void ExecuteAutoCompleteFromTab(String rep)
{
    if( ch!=null )
    {
        {
            int rl=rep.length();
            int len=StringForAutoCompletionByTab.length();
            if( rl>0 && rl>=len )
            {
                String a=edt.getText().toString();
                a=a.substring(0, a.length()-len);
                a=a+rep;
                a=a+" ";
                edt.setText(a);
                edt.setSelection(edt.getText().length());
                edt.requestFocus();
            }
        }
    }
}


    public static class RunServer implements Runnable {

        public SERVERWINDOW s;

        public static class GetMyIP implements Runnable {

            SERVERWINDOW sww;

            public GetMyIP(SERVERWINDOW sw) {
                sww = sw;
            }


            /**
             * A failed lookup leaves WanIP unchanged.
             */
            @Override
            public void run() {
                try {
                    sww.WanIP = Func.MyWANIP();
                } catch (Throwable q) {

                }
            }
        }

        public String motd = new String();
        public String Pending = new String("");
        public IRCWINDOW ForNamesList = null;

        /**
         * Input can stop in the middle of a line. Whatever follows the last newline is kept in
         * Pending and put in front of the next chunk, so only complete lines are handled. A chunk
         * with no newline at all is stored whole and nothing is parsed yet.
         */
        public void Parse(String obj) {
            if (obj != null) {
                String text = obj;
                if (Pending.length() > 0)
                    text = Pending.concat(obj);

                {
                    ArrayList<String> ss = Func.TokOfTok(text, "\n");

                    Pending = new String("");
                    if (ss.size() == 0) {
                        Pending = text;
                    } else {

                        // Only text up to and including the last newline is split again. For "PING
                        // a\nPRI", "PING a\n" is parsed now and "PRI" waits for the next chunk.
                        if (!text.endsWith("\n")) {
                            int cpx = text.lastIndexOf('\n');
                            if (cpx == -1) {
                                Pending = text;
                                return;
                            }
                            Pending = text.substring(cpx + 1);
                            ss = Func.TokOfTok(text.substring(0, text.length() - Pending.length()), "\n");
                        }
                        for (int jS = 0; jS < ss.size(); jS++) {
                            String str = Chat.trimx(ss.get(jS));
                            // DCC lines are shown as chat from the peer (s.s.name) and are not
                            // parsed as IRC, so no scripts or numerics run for them.
                            if (s.IsDCC) {
                                String ttt;
                                Time today = new Time(Time.getCurrentTimezone());

                                today.setToNow();
                                if (Settings.TimeStamp)
                                    ttt = String.format("<b> %02d:%02d | </b><b>&lt;%s&gt;</b> %s<br>", today.hour, today.minute, s.s.name, Chat.estr(str));
                                else
                                    ttt = String.format("<b>&lt;%s&gt;</b> %s<br>", s.s.name, Chat.estr(str));
                                Chat.AddOrHilite(Index(), -1, ttt, true);
                            } else {
                                for (int y = 0; y < Scripts.AllScripts.size(); y++) {
                                    Scripts.SCRIPT s = Scripts.AllScripts.get(y);

                                    if (s.Trigger.length() != 0) {
                                        // matches() needs the regex to cover the whole line.
                                        if (str.matches(s.Trigger))
                                            s.Run(Index(), str);
                                    }
                                }

                                Chat.RunServer.SPLITSTRUCT sss = Split(str);
                                if (sss == null)
                                    Func.nop();
                                else if (sss.nmbr > 0)
                                    ParseNumberOutput(sss);
                                else
                                    ParseNonNumberOutput(str, sss);
                            }

                        }
                    }


                }

            }
        }

        public void ParseNumberOutput(SPLITSTRUCT ss) {
            int numeric = ss.nmbr;
            IRCUSER cu = ss.Sender;
            if (numeric == 1)
                s.s.nick = ss.rmd;

            // Nick errors: the first one switches to the alternate nick once. Later ones send a
            // random "n" plus 0..9999, for example "n4821".
            if (numeric == 431 || numeric == 432 || numeric == 433) {
                if (s.HasUsedAltNick == false) {
                    s.AddSend(String.format("NICK %s\r\n", GetNick(true)));
                    s.HasUsedAltNick = true;
                } else {

                    s.AddSend(String.format("NICK %s\r\n", String.format("n%d", rand.nextInt(10000))));
                }
            }
            if (numeric == 321) { //channel list
                Toast(ls(R.string.gettingchannellist), s.s.name);
                ChannelsInList.ensureCapacity(1000);
            } else if (numeric == 322) {
                CHANNELINLIST cl = new CHANNELINLIST();

                {

                    String[] sx = ss.msg.split(" ");

                    if (sx.length > 0)
                        cl.n = new String(sx[0]);

                    if (sx.length > 1)
                        cl.u = Func.iv(sx[1]);
                    cl.t = new String(ss.stb);
                    // Channels with exactly 1 user are never stored. After 2000 entries, only
                    // channels with more than 5 users are added.
                    if (cl.u != 1 && (cl.u > 5 || ChannelsInList.size() < 2000)) {
                        ChannelsInList.add(cl);
                    }
                }
            } else if (numeric == 323) {//end of /list

                // Sorting comes first because the truncation below assumes the list is in
                // descending user order.
                Collections.sort(ChannelsInList, new CHANNELINLIST.ByUsers());

                // A large list is cut at the first channel with 5 or fewer users, or at index
                // 1000, whichever comes first. Example: 1500 entries with 1200 above 5 users
                // leaves 1000.
                if (ChannelsInList.size() >= 1000) {
                    for (int jx = 0; jx < ChannelsInList.size(); jx++) {

                        if (ChannelsInList.get(jx).u > 5 && jx < 1000) {

                        } else {
                            ChannelsInList = new ArrayList<CHANNELINLIST>(ChannelsInList.subList(0, jx));
                            break;
                        }
                    }
                }

                String x = new String();
                x = x.concat(String.format("<b>%s</b> <hr>", s.s.name));
                x = x.concat(String.format("<table width=\"100%%\" border=\"0\"><tr><td width=\"10%%\"><b>%s</b></td><td width=\"5%%\"><b>%s</b></td><td width=\"85%%\"><b>%s</b></td></tr>\r\n", ls(R.string.channel), ls(R.string.users), ls(R.string.topic)));

                for (int i = 0; i < ChannelsInList.size(); i++) {
                    CHANNELINLIST cli = ChannelsInList.get(i);
                    if (cli.u != 1) {
                        x = x.concat(String.format("<tr><td><a href=\"channel:%s\" STYLE=\"text-decoration: underline\">%s</a></td><td>%d</td><td>%s</td></tr>\r\n", estr(cli.n.replaceFirst("^#", "")), estr(cli.n), cli.u, estr(cli.t)));
                    }
                }
                x = x.concat(String.format("</table>"));
                // The list window is filled only if CreateQuery returns an index inside Windows.
                int nidx = CreateQuery(Index(), "*list");
                if (nidx != -1 && nidx < s.Windows.size()) {
                    IRCWINDOW wi = s.Windows.get(nidx);
                    wi.IsList = true;
                    wi.t = new String(x);
                    ActivateTab(Index(), nidx);
                }
                // ChannelsInList is static and shared by all connections, so it is emptied once
                // the table is built.
                ChannelsInList.clear();

            } else if (numeric == 332) {//topic for channel
                int jx = s.FindWindowFromName(ss.msg);
                if (jx != -1) {
                    String tt = String.format("<b>&bull; TOPIC %s</b>: %s<br>", estr(ss.msg), estr(ss.stb));
                    s.Windows.get(jx).topic = new String(ss.stb);
                    AddTextFromThread(tt, jx);
                }

            } else if (numeric == 324) {//channel modes
                String[] sx = ss.msg.split(" ");
                int jx = -1;
                // Both the channel and the mode token are needed, so replies with fewer than 2
                // tokens are skipped.
                if (sx.length > 1) {
                    jx = s.FindWindowFromName(sx[0]);
                }
                if (jx != -1) {
                    String tt = String.format("<b>&bull; MODE %s</b>: %s<br>", estr(sx[0]), estr(sx[1]));
                    AddTextFromThread(tt, jx);
                }

            } else if (numeric == 366) { //end of /NAMES
                // The own nick is set before sorting because the comparator uses it to put that
                // nick first within its rank.
                ForNamesListNick = new String(s.s.nick);
                if (ForNamesList != null) {
                    Collections.sort(ForNamesList.names, new IRCNAME.ByRank());
                }

                // Resetting to null lets the next 353 choose its window again. A 353 for a channel
                // with no window is ignored.
                ForNamesList = null;
                UpdateList(true);
            } else if (numeric == 353) { ///NAMES
                // ForNamesList belongs to this connection. The first 353 reply picks the window
                // from the second token of msg (for example "= #chan" gives "#chan") and clears its
                // names. Later 353 replies append to it until 366 arrives.
                if (ForNamesList == null) {
                    String[] stbefore = ss.msg.split(" ");
                    int jx = -1;
                    if (stbefore.length >= 2) {
                        jx = s.FindWindowFromName(stbefore[1]);
                    }

                    if (jx != -1) {
                        ForNamesList = s.Windows.get(jx);
                        ForNamesList.names.clear();
                    }
                }
                if (ForNamesList != null) {
                    String[] xs = ss.stb.split(" ");
                    for (int i = 0; i < xs.length; i++) {
                        String sx = xs[i];
                        if (sx.length() == 0) {
                            continue;
                        } else {
                            IRCNAME inx = new IRCNAME(sx);
                            ForNamesList.names.add(inx);
                        }
                    }
                }

            } else {
                if (numeric == 375) {//start of motd
                    motd = new String();
                }

                // End of MOTD starts the WAN IP lookup. In this code WanIP is set only there, so a
                // DCC offer that needs the WAN address does nothing before this point.
                if (numeric == 376) { //end of motd
                    new Thread(new GetMyIP(s)).start();
                    s.ServerText = s.ServerText + motd;
                    motd = new String();
                    ActivateTab(Index(), -1);
                    AddTextFromThread("</span>", -1);
                    if (Settings.InDebug)
                        s.AddSend("JOIN #test\r\n");
                    // Every window that is a channel is joined again, which restores channels kept
                    // across a reconnect.
                    for (int j = 0; j < s.Windows.size(); j++)
                        if (s.Windows.get(j).IsChannel())
                            s.AddSend(String.format("JOIN %s\r\n", s.Windows.get(j).n));
                }

                String text = new String();
                // 001 marks the connection as connected (status 2) and records the sender as the
                // server name.
                if (numeric == 1) {
                    String ttt;
                    s.status = 2;
                    s.rsname = cu.n;
                    ttt = String.format("</span><b>%s</b><hr><b>%03d</b> ", ls(R.string.connected), numeric);
                    text = new String(ttt);
                } else {
                    String ttt;
                    ttt = String.format("<b>%03d</b> ", numeric);
                    text = new String(ttt);
                }
                if (numeric == 372) {
                    text = " ";
                    text = text + Chat.estr2(ss.stb, true, false);
                } else {
                    text = text + estr(ss.stb);
                }
                text = text + "<br>";
                // MOTD lines are collected in motd and added to ServerText at 376, not shown line
                // by line.
                if (numeric == 372)
                    motd = motd + text;
                else
                    AddTextFromThread(text, -1);
                // This span is opened at 375 and closed by the "</span>" sent at 376 (or at 001).
                if (numeric == 375)
                    AddTextFromThread("<span class=\"jspace\">", -1);
                if (numeric == 376) {
                    Func.EndIdent();
                    // Startup commands run only on the first MOTD end for this connection. If no
                    // line is left after trimming, JoinAnother is called.
                    if (!s.HasPassedStartup) {
                        String ttt = String.format("<marquee>=== %s %s ===</marquee>", ls(R.string.welcometo), estr(s.rsname));
                        AddTextFromThread(ttt, -1);
                        s.HasPassedStartup = true;
                        String[] top = s.s.startup.split("\n");
                        boolean HasS = false;
                        for (int hh = 0; hh < top.length; hh++) {
                            String a = Chat.trimx(top[hh]);
                            if (a.length() == 0)
                                continue;
                            HasS = true;
                            Execute(a, -1, -1);
                        }
                        if (!HasS) {
                            JoinAnother();
                        }
                    }


                }
            }
        }

        class SPLITSTRUCT {
            public IRCUSER Sender = new IRCUSER();
            int nmbr = 0;
            public String msgorcommand = new String();
            public String msg = new String();
            public String stb = new String();

            public String rmd = new String();
        }

		public MyHandler h=null;
		
		
		public void ParseNonNumberOutput(String line,SPLITSTRUCT ss) {
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();	
			
			int i,itx;
			IRCWINDOW wi;
			String ttt="";
			String[] mx;
			String[] stx;
			
			IRCUSER cu=ss.Sender;
			String nk=estr(cu.n);
			
			if (ss.msgorcommand.equalsIgnoreCase("JOIN")) {
				
						
				int jx = s.FindWindowFromName(ss.msg);
				if (jx==-1) {
					wi = new IRCWINDOW();
					wi.n=ss.msg;
					ttt=String.format("<span class=\"xinfo\">&rarr;<b> <a href=\"nick:%s\" >%s</a></b> %s <b>%s</b></span><br>",nk,nk,ls(R.string.entered),estr(ss.msg));
					wi.t=new String(ttt);
					
					s.Windows.add(wi);								
					wi.RememberVisibleNL=false;

					if (Func.IsLandscape()) {
						ChatLayout c = (ChatLayout) ch.findViewById(R.id.layout);
						c.VisibleRight=true;
						ch.ForVisibleRightSB();
						wi.RememberVisibleNL=true;
						
						Message m = new Message();
						Bundle b = new Bundle();
						b.putInt("code", 52);
						m.setData(b);
						if (s.rs!=null) {							
							s.rs.h.sendMessage(m);
						}
					}

	                ReloadTabs();
	                ActivateTab(Index(),s.Windows.size()-1);

	                ttt=String.format("MODE %s\r\n",ss.msg);
					s.AddSend(ttt);
					
					Func.NewWindowAds(ch);
					
					if (SwipeMessage==0) {
						SwipeMessage=1;
						Toast(ch.getString(R.string.swipeleft),"");
					}
						


				}
				else
				if (jx!=-1) {  
		            wi = s.Windows.get(jx);
		            wi.LastPrefix="";

					ttt=String.format("<span class=\"xinfo\">&rarr;<b> <a href=\"nick:%s\" >%s</a></b> %s <b>%s</b></span><br>",nk,nk,ls(R.string.entered),estr(ss.msg));	
					if (ch!=null) {
					IRCNAME inx = new IRCNAME(cu.n); 		                
				     	
						itx=wi.FindName(cu.n);
						if (itx==-1) 
			                    wi.names.add(inx);			
					
					ForNamesListNick=new String(cu.n);
					
					Collections.sort(wi.names,new IRCNAME.ByRank());
					UpdateList(true);
					
					if (Settings.CombineEvents==false) {
						AddOrHilite(Index(),jx,ttt,true);
					}
					
					
				}}
			}
			else
		if (ss.msgorcommand.equalsIgnoreCase("INVITE")) {
				String ic = ss.msg.substring(ss.msg.lastIndexOf(' ')+1);
				ttt=String.format("<span class=\"xnote\">&harr;<b> %s</b> %s <b><a href=\"channel:%s\" STYLE=\"text-decoration: underline\">%s</a></b></span><br>",nk,ls(R.string.invitedyou),estr(ic.replaceFirst("^#", "")),estr(ic)); 
				
	            AddTextFromThread(ttt,-1);		            		            		            
			}
		else
		if (ss.msgorcommand.equalsIgnoreCase("PART")) {
				
			
			
				String pc = ss.msg.split(" ")[0];
				int jx = s.FindWindowFromName(pc);
				if (jx!=-1) {
				
		            wi = s.Windows.get(jx);	
					
					ttt=String.format("<span class=\"xgray\">&larr;<b> %s</b> %s <b>%s</b></span><br>",nk,ls(R.string.left),estr(pc));
					
                    
		            if (ch!=null) {		            	
		            	int in = wi.FindName(cu.n);
						if (in!=-1) {
							wi.names.remove(in);
						}
		            	wi.LastPrefix="";
		            	
		            	 UpdateList(true);	           
		            	 if (Settings.CombineEvents==false) 
		            		 AddOrHilite(Index(),jx,ttt,true);		            	 
		            }
				} //find window								
			}//part
			else if (ss.msgorcommand.equalsIgnoreCase("KICK")) {
			
			 stx=ss.msg.split(" ");
			
				if (stx.length>=3) {
					int jx = s.FindWindowFromName(stx[0]);
					if (jx!=-1) {
			            wi = s.Windows.get(jx);		
			            wi.LastPrefix="";
			            				           
			            String xx=new String(stx[2]);		        
						
						if (ss.stb.length()>0)
							xx=new String(ss.stb);
						
						ttt=String.format("<span class=\"xnote\">&otimes;<b> %s</b> %s <b>%s</b> %s</span><br>",nk,ls(R.string.kicked),estr(stx[1]),estr(xx)); 
			            if (ch!=null) {		            	
			            	int in = wi.FindName(stx[1]);
							if (in!=-1) {
			            		wi.names.remove(in);			            		
			            	}
			            	wi.LastPrefix="";
			            	
			            	 UpdateList(true);	           
		            		AddOrHilite(Index(),jx,ttt,true);		            	 
		            	 
		            	
			            }
			            if (s.s.nick.equals(stx[1])) {
    			                Toast(ls(R.string.youhavebeenkicked),wi.n);
    			                if (Settings.RejoinOnKick) {
    			                    ttt=String.format("JOIN %s\r\n", wi.n);
    								s.AddSend(ttt);  			                    
    			                }
			            }
					
						
			        } //server window
			}//length >=3
			}
			else
			if (ss.msgorcommand.equalsIgnoreCase("TOPIC")) 
				  
		        {
				stx=ss.msg.split(" ");		          					
		          
				if (stx.length>=1) {
					int jx = s.FindWindowFromName(stx[0]);
					
					if (jx!=-1) {
						wi = s.Windows.get(jx);
						wi.LastPrefix="";		
						
						if (ss.stb.length()>0)
			            	wi.topic=new String(ss.stb);
						
		                ttt=String.format("<span class=\"xinfo\">&bull;<b> %s</b> TOPIC %s</span><br>",nk,estr(wi.topic)); 
		                
		                AddOrHilite(Index(),jx,ttt,true);			             
		            }					
				}			          		          
		        }

			else if (ss.msgorcommand.equalsIgnoreCase("MODE")) 
				  
		        {
				mx=line.split(" ");		          					
		          
				if (mx.length>=4) {
					int jx = s.FindWindowFromName(mx[2]);
					
					if (jx!=-1) {
						wi = s.Windows.get(jx);
						
						wi.LastPrefix="";
						
		                ttt=String.format("<span class=\"xinfo\">&bull;<b> %s</b> %s %s</span><br>",nk,ls(R.string.moded),estr(ss.msg)); 
		                
		                wi.t+=ttt;
		                AddOrHilite(Index(),jx,ttt,false);
		                
		                if (mx.length>=5) {
		                	ttt=String.format("NAMES %s\r\n",mx[2]);
		                	s.AddSend(ttt);
		                }
		                else {
		                	ttt=String.format("MODE %s\r\n",mx[2]);
		                	s.AddSend(ttt);
		                }
		            }
					
					else {
						ttt=String.format("<span class=\"xinfo\">&bull;<b> %s</b> %s %s</span><br>",nk,ls(R.string.moded),estr(ss.msg));
						AddOrHilite(Index(),-1,ttt,true);
					}					
				}			          		          
		        }
			else if (ss.msgorcommand.equalsIgnoreCase("KILL")||ss.msgorcommand.equalsIgnoreCase("QUIT")) 
				  
		        {
				
				
				
				 for (int jx=0;jx<s.Windows.size();jx++) {
					 wi = s.Windows.get(jx);
					 wi.LastPrefix="";
					 ttt=String.format("<span class=\"xgray\">&larr;<b> %s</b> %s [%s] </span><br>",nk,ls(R.string.signedout),estr(ss.msg)); 
						
					 if (ch!=null) {		            	
		            	int in = wi.FindName(cu.n);
						if (in!=-1) {
		            		wi.names.remove(in);		            		
		            	 
		            	 UpdateList(true);	           
		            	 
		            	 if (Settings.CombineEvents==false) 
		            		 AddOrHilite(Index(),jx,ttt,true);
		            	}
		            	 
		            	
			            }
				 } //i =0                        
		           
				 
		        }	
			
			else if (ss.msgorcommand.equalsIgnoreCase("NICK")) 
				  
		        {
				
				 for (int jx=0;jx<s.Windows.size();jx++) {
					 wi = s.Windows.get(jx);
					 wi.LastPrefix="";
					 ttt=String.format("<span class=\"xinfo\">&bull;<b> %s</b> %s: <b>%s</b> </span><br>",nk,ls(R.string.newnick),estr(ss.msg)); 
					 
					 if (ch!=null) {		            	
		            	int in = wi.FindName(cu.n);
						if (in!=-1) {
							String pr="";
							char fi = wi.names.get(in).HasPrefix();
							if (fi!=0)
								pr+=fi;
							
		            		wi.names.get(in).n=pr; 
		            		wi.names.get(in).n+=ss.msg;
		            		
		            		ForNamesListNick=s.s.nick;		            		
		            		Collections.sort(wi.names,new IRCNAME.ByRank());			            		
		            	 
			            	AddOrHilite(Index(),jx,ttt,true);		            	
			            	if (CurrentActive.iwnd==jx)	
			            		 UpdateList(true);
		            	 	}
					 if (cu.n.equals(wi.n)) {
						 wi.n=new String(ss.msg);
						 AddOrHilite(Index(),jx,ttt,true);
						 ReloadTabs();
					 }
					 
					 }
					 if (cu.n.equals(s.s.nick)) {
						 s.s.nick=new String(ss.msg);
					 }
				 }					
			}
			else if (ss.msgorcommand.equalsIgnoreCase("PRIVMSG")||ss.msgorcommand.equalsIgnoreCase("NOTICE"))
				  
		        {
			
				
				boolean NeedNotification=false;
				boolean IsNotice=false;
				
				if (ss.msgorcommand.equalsIgnoreCase("NOTICE"))
					IsNotice=true;
				
				
				String target=new String();
				
				int x1;
				for (x1=0;x1<ss.msg.length();x1++)
					if (ss.msg.charAt(x1)==':' || ss.msg.charAt(x1)==' ') 
						break;	
					else
						target+=ss.msg.charAt(x1);
				
				while (x1<ss.msg.length() && ss.msg.charAt(x1)==' ')
					x1++;
				if (x1<ss.msg.length() && ss.msg.charAt(x1)==':') //skip the ':'
					x1++;
				
				
				
				String jm=ss.msg.substring(x1);
				
				
				target=target.trim();
				
				if (target.equalsIgnoreCase(s.s.nick)&&!IsNotice) 
					target=cu.n;
		        	  
		          
		        	  int iIgnoreList=-1;
		        	  
		        	  for (i=0;i<s.IgnoreNicks.size();i++) {
		        		  if (s.IgnoreNicks.get(i).equalsIgnoreCase(cu.n)) {
		        			  iIgnoreList=i;
		        			  break;
		        		  }
		        	  }
		          
		    
		          if (iIgnoreList==-1) {
		              boolean IsCTCP=false;
		              boolean IsAction=false;
		              boolean CreatedInitialText=false;
		              if (jm.length()>0 && jm.charAt(0)==1) {
		            	  IsCTCP = true;
		            	  jm=jm.substring(1);
		                  if (jm.startsWith("ACTION")) {
		                	  IsCTCP = false;
		                	  IsAction=true;
		                  }
		                    
		              }
		                          
		              String ee=estr(jm);
		              
		              
		              if (IsCTCP) { //send it to all if its needed
		            	  ttt=String.format("&rarr;<b>%s</a></b> CTCP %s<br>",nk,ee);		            	  
		                mx=jm.split(" ");
		                		                	
		                int jx = s.FindWindowFromName(target);		                	
                		AddTextFromThread(ttt,jx);
                		
        	              
		                if (mx[0].trim().equalsIgnoreCase("VERSION")&&!IsNotice) {
		                	ttt=String.format("NOTICE %s :%cVERSION BriveRa for Android - Copyright (C) Example Author,2013. http://www.ircclient.example.\r\n",cu.n,(char)1);                	
		                	s.AddSend(ttt);
		                	return; //do not generate a 'CTCP request' message, send it to server window or current
		                }
		                else {
		                	if(IsNotice) {
		          	              ttt=String.format("&larr;<b> %s</b> CTCP %s<br>",nk,ee);		                    		
			                  AddTextFromThread(ttt,-1);
			                  return;
			                }
		                    if (mx.length>=5 && mx[0].equalsIgnoreCase("DCC"))
		                    {
		                        if (mx[1].equalsIgnoreCase("CHAT") || mx[1].equalsIgnoreCase("chat") || mx[1].equalsIgnoreCase("sslchat") ) {
		                        	
		                        	Message m =new Message();
		            				Bundle b = new Bundle();
		            				b.putInt("code", 31);
		            				b.putString("text", jm);
		            				b.putString("nick", cu.n);
		            				m.setData(b);		            					            				
	            					s.rs.h.sendMessage(m);
		            				
		                        }
		                        if (mx[1].equalsIgnoreCase("SEND") || mx[1].equalsIgnoreCase("TSEND")) {
		            				Message m =new Message();
		            				Bundle b = new Bundle();
		            				b.putInt("code", 32);
		            				b.putString("text", jm);
		            				b.putString("nick", cu.n);
		            				m.setData(b);
		            				s.rs.h.sendMessage(m);
		                        }
		                        return;
		                    }
		                }
		            	  
		              }
		              
		         
	              	int jx = s.FindWindowFromName(target);
	              	
	              	if (IsNotice)
	              		if (target.equalsIgnoreCase(s.s.nick)) 	
	              			jx=CurrentActive.iwnd;	  	     
	              	
	              	if (jx==-1) {
	              		if (IsNotice == false && IsCTCP==false) { //CREATE NEW ONE!
	              			jx=CreateQuery(Index(),target);
	              			CreatedInitialText=true;		              					              			
		              			if (Settings.TimeStamp)
		              				ttt=String.format("<b> %02d:%02d | </b><b>&lt;%s&gt;</b> %s<br>",today.hour,today.minute,nk,estr2(jm,false,true));
			 	              	else
			 	              		ttt=String.format("<b>&lt;%s&gt;</b> %s<br>",nk,estr2(jm,false,true));		              
		              			
		              			if (jx<s.Windows.size()) {
		              				wi = s.Windows.get(jx);
		              				wi.t+=ttt;
		              			}
			              			
		              			EndTheEditing();
		              			ReloadTabs();
		              			ActivateTab(Index(),jx);		              			
		              	} 
	              	}
	              
	              if (IsCTCP==false)	{	            	  
	            	  if (IsNotice==true) {
	            		  ttt=String.format("<b><span class=\"xnote\">= %s =</span></b> %s<br>",nk,estr2(jm,false,true));
	            		  NeedNotification=true;
	            		  AddOrHilite(Index(),jx,ttt,true);
	            	  }
	            	  
	            	  else { //CTCP = false
	            		  wi=s.Windows.get(jx);
	            		  if (IsAction)                					   
	            			  ttt=String.format("<span class=\"xinfo\"><b>*%s</b> %s</span><br>",nk,estr2(jm,false,true).substring(7));
		                      else {
		                    	  boolean ActualCombine=false;
		                          
		                          if (Settings.CombineMessages) {
		                              if (Settings.TimeStamp)
		                           		   ttt =String.format("<b> %02d:%02d | </b><b>&lt;%s&gt;</b> ",today.hour,today.minute,nk);        		   
		                           	   else {
		                           		   ttt =String.format("<b>&lt;%s&gt;</b> ",nk);
		                           	   }
		                          
		                          	
		                              if (wi.LastPrefix.equalsIgnoreCase(ttt)) {
		                            	  ActualCombine=true;
		                              }
		                                  
		                              else                        	  
		                                    wi.LastPrefix=new String(ttt);
		                          }
		                          
		                          if (ActualCombine) {
		                              if (Settings.TimeStamp)
		                           		   ttt =String.format("<span class=\"xbg\"><b> %02d:%02d | </b><b>&lt;%s&gt;</b></span> %s<br>",today.hour,today.minute,nk,estr2(jm,false,true));        		   
		                           	   else {
		                           		   ttt =String.format("<span class=\"xbg\"><b>&lt;%s&gt;</b></span> %s<br>",nk,estr2(jm,false,true));
		                           	   }                        	  
		                          }
		                          else {                        	  
		                               if (Settings.TimeStamp)
		                            		   ttt =String.format("<b> %02d:%02d | </b><b>&lt;<a href=\"nick:%s\" class=\"blacklink\">%s</a>&gt;</b> %s<br>",today.hour,today.minute,nk,nk,estr2(jm,false,true));        		   
		                            	   else {
		                            		   ttt =String.format("<b>&lt;<a href=\"nick:%s\" class=\"blacklink\">%s</a>&gt;</b> %s<br>",nk,nk,estr2(jm,false,true));
		                            	   }
		                          }
	            		  }

	            		  if (CreatedInitialText==false) {
	            			  wi.t+=ttt;                				                			  
	            			  
	            			  if (wi.PerformLengthCheck())
	            				  if (CurrentActive.isrv==Index() && CurrentActive.iwnd==jx && IsPaused==false) 
					            	 ActivateTab(Index(),jx);
	            		  }
	            		  
	            		  if (estr(jm).contains(s.s.nick)||!wi.IsChannel())
	            			  NeedNotification=true;
	            		  
	            		  
	            		  if (CreatedInitialText==false) {
	            			  if (CurrentActive.isrv==Index() && CurrentActive.iwnd==jx && IsPaused==false) {
	            				  AddTextFromThreadN(ttt,jx);
	            				  }
	            			  else if (!estr(jm).contains(s.s.nick)) //just hilite
	            				  Hilite(Index(),jx, 1); //1 for hiliting
	            			  else
	            				  Hilite(Index(),jx, 2);	            				 		            			
	            			}				              
	            	  	} //ELSE //CTCP=False
	              	} //CTCP = FALSE
	              
	              if(note!=null&&Settings.UseNotifications) {
					String x=new String(cu.n);
	            	  x=x+" - ";
	            	  x=x+jm;
					AddBadge(x,NeedNotification&&Settings.UseNotifications);
				}
		          }		              	
		}
			else AddTextFromThread(estr(line)+"<br>",-1);
				
			
		}
		public Context ct;
		
		public RunServer(Context ctx, SERVERWINDOW ser)
		{
			s=ser;
			ct=ctx;
			s.rs=this;
			
			MyHandler.Receiver receiver = new MyHandler.Receiver() {

				
				@Override
				public void Handle(MyHandler me, Message msg)
				{
	                 
	            	 Bundle b = msg.getData();
	            	 
	            	 int code=b.getInt("code");
	            	 String x=b.getString("text");
	            	 
	            	 if( code==1 )
	            	 {
	    				 Message m = new Message();
	    				 Bundle bu = new Bundle();
	    				 bu.putInt("windex", 0);
	    				 bu.putInt("code", 6);
	    				 bu.putString("text", "");
	    				 m.setData(bu);
	    				 me.sendMessage(m);

	            		 AddTextFromThread(x, -1);
	            	 }
	            	 if( code==2 ) {
	            		 edt.setText(x);
	            	 }
	            	 if( code==3 ) {
	            		 LoadHtml(x);     	 
	            	 }
					 if( code==5)
					 {
						if( !Act_Main.NewInterface )
						 Chat.ch.setTitle(x);
					 }
					 
					 if( code==6 )
					 {
						int i = b.getInt("windex");

		            	s.Windows.get(i).lit=1;
		            	if( i>0 )
		            		Chat.TabIconSet(FindActionBarTab(Index(), i), R.drawable.yellow16);
		            	 
	    				
					 }
					 if( code==11 )
						 UpdateList(b.getBoolean("keep"));
					 if( code==12 )
						 Chat.Toast(x, b.getString("text2"));
					 if( code==31 || code==32 )
					 {
						 // A DCC offer: its words without the CTCP delimiters
						 final String nick=b.getString("nick");
						 final String offer=Chat.trimx(x.replace((char)1, ' '));
						 final String[] mx=offer.split(" ");
						 String q=String.format("%s: %s", nick, Func.Rejoin(offer, 1, " "));
						 if( code==31 )
						 {
							 String ip=mx[3];
							 if( !ip.contains(".") && !ip.contains(":") ) ip=Func.ConvertIP4(Func.lv(ip));
							 Func.Alert(ch, ls(R.string.dccchat), q, true, true, null, new DccConnectResponse(ch, nick, ip, mx), null);
						 }
						 else if( !Files.IsPending(mx) )
							 Func.Alert(ch, ls(R.string.files), q, true, true, null, new FileTransferResponse(ch, mx, nick), null);
					 }
					 if( code==41 && Files.ct!=null )
						 Files.ct.Update();
					 if( code==51 )
						 JoinAnother();
					 if( code==52 )
					 {
						 RequestLayoutChange();
						 ch.CreateRightList(true);
					 }
					 if( code==55 )
						 RequestLayoutChange();
					 
				}
				
			}; 
			h = new MyHandler(ct, receiver);
			
		}

		public int Index()
		{
			int j=-1;
    		
			for(int i=0; i<Connections.size(); i++) {
    			SERVERWINDOW sw = Connections.get(i);
    			if( sw==s )
    			{
    				j=i;
    				break;
    			}
    		}
    		
			return j;
		}
		
		
		 public void LoadHtml(String h2, boolean NoEnd)
		 {
			 Chat.wbl(ch, h2);
			 if( !NoEnd ) Chat.WbEnd();  // at case of big text, should call webbrowserend only at last call!
		 }
		 
		 public void LoadHtml(String h2)
		 {
			 Chat.wbl(ch, h2);
			 Chat.WbEnd();
		 }
		
		public void AddTextFromThreadN(String t, int trg)
		{
			AddOrHilite(Index(), trg, t, false);		
		}
		
		public void AddTextFromThread(String t, int trg)
		{
			AddOrHilite(Index(), trg, t, true);		
		}
		
		public void SetTitle(String t)
		{
		   if( !Act_Main.NewInterface )
		   {
			 if( Looper.getMainLooper().getThread()==Thread.currentThread()  ) ch.setTitle(t);
			 else
			 {
				 Message m = new Message();
				 Bundle b = new Bundle();
				 b.putInt("code", 5);
				 b.putString("text", t);
				 m.setData(b);
				 h.sendMessage(m);
			 }
		   }
		}
		
		public void SetEditFromThread(String t)
		{
			 if( Looper.getMainLooper().getThread()==Thread.currentThread()  ) edt.setText(t);
			 else
			 {
				 Message m = new Message();
				 Bundle b = new Bundle();
				 b.putInt("code", 2);
				 b.putString("text", t);
				 m.setData(b);
				 h.sendMessage(m);
			 }
		}
		
		
		
		SPLITSTRUCT SplitNumberedMessage(String raw)
		{
			if( raw!=null && raw.length()>=2 && raw.charAt(0)==':'  )
			{
				// looks like ":bleh bleh kokoko"
				int space=raw.indexOf(' ');
				if( space!=-1 )
				{
					String num=raw.substring(space+1, space+1+3);
					int n = Func.iv( num );
					if( n!=0 )  // looks like ":There is a strange numbered" :)
					{
						SPLITSTRUCT sp = new SPLITSTRUCT();
						sp.nmbr=n;
						sp.Sender.n=raw.substring(1, space);
						sp.Sender.n=sp.Sender.n.trim();
						String rest = raw.substring(sp.Sender.n.length() +1 +1 +4);
						int prectest = rest.indexOf(' ');
						if( prectest!=-1 ) {
							sp.rmd=rest.substring(0, prectest);
							rest=rest.substring(prectest);
							rest=rest.trim();
	
							int ddot = (" "+rest).indexOf(" :");
							if( ddot!=-1 && rest.length()>ddot ) 
							{
								sp.msg=Chat.trimx(rest.substring(0, ddot));
								sp.stb=Chat.trimx(rest.substring(ddot+1));
							}
							else sp.msg=Chat.trimx(rest);
						}
						return sp;
					}
					
				}
			}
			return null;
		}
		
		
		SPLITSTRUCT Split(String raw)
		{
			if( raw==null || raw.length()==0 )
			{
				return null;
			}
			
			SPLITSTRUCT sn = SplitNumberedMessage(raw);
			if( sn!=null ) return sn;
			
			int idx=0;	// lets parse that crap
			
			if( raw.charAt(0)==':' ) {
				SPLITSTRUCT ss = new SPLITSTRUCT();
				
				String prelim=raw.substring(1);
				int ddot = (" "+prelim).indexOf(" :");
				if( ddot!=-1 && prelim.length()>ddot ) ss.stb=prelim.substring(ddot+1);
				
				while ( prelim.length()>idx )
				{
					char x = prelim.charAt(idx);
					if( x==' ' ) break;
					if( x=='!' ) break;
					ss.Sender.n+=x;
					idx++;
				}
				
				if( prelim.length()>idx )
				{
					if( prelim.charAt(idx)=='!' )
					{
						idx++;
						while( prelim.length()>idx )
						{
							char x = prelim.charAt(idx);
							if( x==' ' ) break;
							if( x=='@' ) break;
							ss.Sender.u+=x;
							idx++;
						}
					}
				}
				

				
				if( prelim.length()>idx )
				{
					if( prelim.charAt(idx)=='@' )
					{
						idx++;
						while( prelim.length()>idx )
						{
							char x = prelim.charAt(idx);
							if( x==' ' ) break;
							ss.Sender.d+=x;
							idx++;
						}
					}
				}
				
				while(  prelim.length()>idx && prelim.charAt(idx)==' ' ) idx++;
				
				String rest = prelim.substring(idx);
				
				idx=0;
				while( rest.length()>idx )
				{
					char x = rest.charAt(idx);
					if( x==' ' ) break;
					ss.msgorcommand+=x;
					idx++;
				}
				
				while(  rest.length()>idx && ( rest.charAt(idx)==' ' || rest.charAt(idx)==':' ) ) idx++;
				
				ss.msg = rest.substring(idx);
				
				return ss;
			}
			 
			
			 
			String[] x = raw.split(" ");
			if( x.length==2 && x[0].compareToIgnoreCase("PING")==0 )
			{
				s.AddSend(String.format("PONG %s\r\n", x[1]));
				sn=null;
        	}
            else
            {
        		AddTextFromThread( estr(raw).concat("<br>"), -1);
        		sn=null;
            }
			
			return sn;
		}
		
		
		  String GetNick(boolean first)
		  {
			if( first ) return Chat.GetMyDetails().altn;
			
			if( s.s.nick.length()>0 ) return s.s.nick;
			else
			{	
				return Chat.GetMyDetails().n;
			}
		  }

		  String GetUser()
		  {
			if( s.s.email.length()>0 ) return s.s.email;
			else
			{
				return Chat.GetMyDetails().u;
			}
		  }
		  
		  String GetName()
			{
			if( s.s.your_name.length()>0 ) return s.s.your_name;
			else return Chat.GetMyDetails().d;
		  }
		
		@Override
		public void run() {
			
			try {
			
				Socket X=null;
				Socket X2=null;	// secure version! 
				
				Chat.ActivateTab(Index(), -1);
				
				ArrayList<String> hosts = Func.TokOfTok(s.s.address, ",");
				if( hosts.size()==0 ) hosts.add(s.s.address);
				
				if( s.IsDCC && s.DCCX!=null )
				{
					try {
						
					    X = s.DCCX.accept();
					    if( X!=null && s.s.SSL==1 ) {
					    	// nem tudom...
					    }
					    if( s.DCCXPnpListener!=null) { Func.UPnPOff(s.DCCXPnpListener); s.DCCXPnpListener=null; }
					}
					catch(Throwable th)
					{
						throw th;
					}
				}
				else
				{
					for(int j=0; j<hosts.size(); j++)
					{
					 try
					 {
						if( s.s.SSL==1 )
						{
							AddTextFromThread(String.format("<b>&bull; %s </b>... %s (SSL)<br>", ct.getString(R.string.connecting), hosts.get(j)), -1);
							X = new Socket(hosts.get(j), s.s.Port);
							
							SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
						    
							X2 = sf.createSocket(X, hosts.get(j), s.s.Port, true);

						}
						else
						{
							AddTextFromThread(String.format("<b>&bull; %s </b>... %s<br>", ct.getString(R.string.connecting), hosts.get(j)), -1);
							X = new Socket(hosts.get(j), s.s.Port);
						}
						
						s.s.address=hosts.get(j);
						break;
					 }
					 catch(Throwable th)
					 {
						 th.printStackTrace();
						 X=null;
					 }
				  }
				}
				
				if( X==null ) throw new Throwable();
				
				s.X=X;
				s.X2=X2;
				
				AddTextFromThread(String.format("<b>&bull; %s - </b> %s<hr>", ct.getString(R.string.connected), s.s.address), -1);
				
				
				
				InputStream istr=null;
				OutputStream ostr=null;
				
				if( X2!=null ) istr=X2.getInputStream();
				else istr=X.getInputStream();
				
				if( X2!=null ) ostr=X2.getOutputStream();
				else ostr=X.getOutputStream();
				
				s.ostr=ostr;
				s.istr=istr;
				
				if( !s.IsDCC ) {
				if( s.s.password.length()>0 ) ostr.write(String.format("PASS %s\r\n", s.s.password).getBytes());
				ostr.write(String.format("USER %s 0 0 :%s\r\n", GetUser(), GetName()).getBytes() );
				ostr.write(String.format("NICK %s\r\n", GetNick(false)).getBytes());
				s.HasUsedAltNick=false;
				}
				
			
				
		    	while( true )
		    	{
		    		byte[] buff = new byte[1200];
		    		
		    		int rbytes = istr.read(buff, 0, 1024);
		    		
		    		if( rbytes==-1 ) throw new Throwable();
		    		        		
		    		byte[] b2=null;
		    		
		    		try
		    		{
		    			b2 = Arrays.copyOf(buff, rbytes);
		    		}
		    		catch(Throwable k1)
		    		{
		    			b2 = new byte[rbytes];
		    			for(int jj=0; jj<rbytes; jj++) b2[jj]=buff[jj];
		    		}
		    		
		    		
		    		String obj=null;
		    		
		    		String cs = s.cset;	// codeset
		    		if( cs==null || cs.length()==0 ) cs="UTF-8";    // default to UTF-8
		    		
		    		try
		    		{
			    		try {
							obj = new String(b2, cs);
						} catch (Throwable e) {
							// here I probably fail only in case of wrong codeset
							
							String n = e.getClass().getName();
							if( n.equals("java.io.UnsupportedEncodingException") )
							{
								AddTextFromThread(String.format("<hr><b>&bull; Invalid encoding - back to UTF-8.<br>"), -1);
								s.cset=new String();
							}
							
							obj = new String(b2, "UTF-8");
						}
		    		}
		    		catch( Throwable e )
		    		{
		    		
		    		try {
						obj = new String(b2);		// if already something's wrong with UTF-8...
					} catch (Throwable e1) {
						throw e1;
					}
		    		}
		    		
		    		try {
						Parse(obj);
					} catch (Throwable e) {
						e.printStackTrace();
						if( Settings.InDebug ) throw new Throwable();
					}
		    		
		    	}
				
				
			} catch (Throwable e) {
				e.printStackTrace();

				String msg = e.getMessage();
				if( msg==null ) msg=new String();
				
				if( s.IsDCC ) {
				AddTextFromThread(String.format("<hr><b>&bull; %s [</b>%s<b>]</b><br>", ct.getString(R.string.disconnected), msg ), -1);
				} else {
				AddTextFromThread(String.format("<hr><b>&bull; %s [</b>%s<b>]</b><br><b><a href=\"cmd:/reconnect\">%s</a></b><br>", ct.getString(R.string.disconnected), msg, ct.getString(R.string.clickreconnect) ), -1);
				}
			}
			
		}

    }

    public static class SERVERWINDOW {
        SERVER s;
        ArrayList<IRCWINDOW> Windows;
        public boolean HasUsedAltNick = false;
        public ArrayList<String> IgnoreNicks = new ArrayList<String>(0);
        Socket X = null;
        public Socket X2 = null;
        public boolean IsDCC = false;
        public OutputStream ostr = null;
        public InputStream istr = null;
        public int lit;
        public InetAddress WanIP = null;

        /**
         * Set to 2 when numeric 001 arrives.
         */
        public int status;
        /*
        0 - starting
        2 - connected
         */

        public int FindWindowFromName(String n) {
            for (int i = 0; i < Windows.size(); i++) {
                if (Windows.get(i).n.equalsIgnoreCase(n))
                    return i;
            }
            return -1;
        }


        public SERVERWINDOW() {
            HasUsedAltNick = false;
            rs = null;
            cset = new String();
            DCCX = null;
            DCCXPnpListener = null;
            hist = new IRCHISTORY();
            lit = 0;
            status = 0;
            MyTabHit = new Func.CGRect();
            rsname = new String();
            PendingActive = new String();
            PendingInput = new String();
            ServerText = new String();
            s = new SERVER();
            X = null;
            X2 = null;
            IsDCC = false;
            ostr = null;
            istr = null;
            Windows = new ArrayList<IRCWINDOW>(0);
            HasPassedStartup = false;
        }


        public String rsname;
        public String PendingInput;
        public String PendingActive;

        public String ServerText;
        public int listrow;
        public RunServer rs;
        public String cset;
        public PortMapping DCCXPnpListener;
        public Func.CGRect MyTabHit;

        public IRCHISTORY hist;
        public boolean HasPassedStartup;

        /**
         * Port stays 0, so bind(null) takes a free ephemeral port, and that port is the one
         * announced. If no IP is known, nothing is created. Any failure returns before the
         * connection is added.
         */
        public void BeginDCCChat(String n, boolean SSL) {
            int Port = 0;
            InetAddress IPToSend = null;
            if (Settings.UseLANIP)
                IPToSend = Func.MyLANIP();
            else
                IPToSend = Connections.get(CurrentActive.isrv).WanIP;
            if (IPToSend != null) {
                SERVERWINDOW c = new SERVERWINDOW();
                c.IsDCC = true;
                c.s.nick = new String(Connections.get(CurrentActive.isrv).s.nick);
                c.s.name = new String(n);
                try {
                    if (Port == 0) {
                        c.DCCX = new ServerSocket();
                        c.DCCX.bind(null);
                    } else {
                        c.DCCX = new ServerSocket(Port);
                    }
                    Port = c.DCCX.getLocalPort();
                    c.s.Port = Port;
                    // UPnP mapping is requested only when the WAN address is announced.
                    if (Settings.UseUPnP && !Settings.UseLANIP)
                        c.DCCXPnpListener = Func.UPnPOn(Port);

                    {
                        byte[] by = IPToSend.getAddress();
                        String ToPass = null;
                        // IPv4 addresses use the DCC numeric form. Any other address length is
                        // sent as toString().
                        if (by.length == 4) {
                            ToPass = Func.IP4ToDCC(by);
                        } else
                            ToPass = IPToSend.toString();
                        // Char 1 wraps the CTCP request as the protocol requires.
                        String x4 = String.format("/PRIVMSG %s :%cDCC CHAT chat %s %d%c", n, 1, ToPass
                                , Port, 1);
                        Chat.Execute(x4, CurrentActive.isrv, -1);
                    }
                } catch (Throwable r) {
                    return;
                }
                // The connection must be added before ActivateTab, because the tab index is
                // size()-1. The thread is started last.
                Chat.Connections.add(c);
                Thread th = new Thread(new RunServer(Chat.ch, c));
                ActivateTab(Chat.Connections.size() - 1, -1);
                th.start();
            }
        }

        /**
         * Strings are sent as UTF-8. Failures, including a null ostr, are printed and not passed
         * to the caller.
         */
        public void AddSend(String f) {
            try {
                byte[] b = f.getBytes("UTF-8");
                ostr.write(b);
            } catch (Throwable b) {
                b.printStackTrace();
            }
        }

        ServerSocket DCCX;

        /**
         * QUIT is sent only to servers, not to DCC peers. The index is found by identity and stays
         * -1 if this window is not in Connections.
         */
        public void DisconnectBegin(int tim) {
            if (!IsDCC)
                AddSend("QUIT :BriveRa for Android. Available @ Google Play.\r\n");
            int idx = -1;
            for (int j = 0; j < Chat.Connections.size(); j++) {
                SERVERWINDOW sw = Chat.Connections.get(j);
                if (sw == this) {
                    idx = j;
                    break;
                }
            }
            TimerServerQuit(idx, tim);
        }
    }

    public static class IRCNAME {
        private String n;

        public IRCNAME() {
            n = new String();
        }

        public String nn() {
            return new String(n);
        }

        /**
         * Removes at most one leading @, +, & or ~.
         */
        public String WithoutPrefix() {
            if (n.length() == 0)
                return n;
            char n0 = n.charAt(0);
            if (n0 == '@' || n0 == '+' || n0 == '&' || n0 == '~' || n0 == '&')
                return n.substring(1);
            else
                return n;
        }

        public IRCNAME(String x) {
            n = new String(x);
        }

        char IsV() {
            if (n.length() == 0)
                return 0;
            else if (n.charAt(0) == '+')
                return n.charAt(0);
            else
                return 0;
        }

        /**
         * ~, &, @ and % all count as op-type prefixes here.
         */
        char IsO() {
            if (n.length() == 0)
                return 0;
            else {
                char c0 = n.charAt(0);
                if (c0 == '@' || c0 == '&' || c0 == '~' || c0 == '%')
                    return c0;
                else
                    return 0;
            }
        }

        /**
         * An op-type prefix takes priority over voice.
         */
        public char HasPrefix() {
            if (IsO() != 0)
                return IsO();
            else if (IsV() != 0)
                return IsV();
            else
                return 0;
        }

        /**
         * The order is ~, then &, then @, then %, then voiced (+), then everyone else. Within a
         * rank the own nick (ForNamesListNick) comes first, then names sorted case-insensitively.
         * Null input or any exception gives 0.
         */
        public static class ByRank implements Comparator<IRCNAME> {
            @Override
            public int compare(IRCNAME p1, IRCNAME p2) {
                if (p1 != null && p2 != null) {
                    try {


                        char o1 = p1.IsO();
                        char o2 = p2.IsO();
                        if ((o1 == 0) && (o2 != 0))
                            return 1;
                        else if ((o1 != 0) && (o2 == 0))
                            return -1;
                        else if ((o1 != 0) && (o2 != 0)) {
                            char c1 = o1;
                            char c2 = o2;

                            //~
                            if (c1 == '~' && c2 != '~')
                                return -1;
                            else if (c2 == '~' && c1 != '~')
                                return 1;

                            //&
                            if (c1 == '&' && c2 != '&')
                                return -1;
                            else if (c2 == '&' && c1 != '&')
                                return 1;

                            //@
                            if (c1 == '@' && c2 != '@')
                                return -1;
                            else if (c2 == '@' && c1 != '@')
                                return 1;

                            //%
                            if (c1 == '%' && c2 != '%')
                                return -1;
                            else if (c2 == '%' && c1 != '%')
                                return 1;
                        }
                        if ((p1.IsV() == 0) && (p2.IsV() != 0))
                            return 1;
                        else if ((p1.IsV() != 0) && (p2.IsV() == 0))
                            return -1;
                        else {
                            if (p1.n.equalsIgnoreCase(Chat.ForNamesListNick))
                                return -1;
                            else if (p2.n.equalsIgnoreCase(Chat.ForNamesListNick))
                                return 1;
                            else
                                return p1.n.compareToIgnoreCase(p2.n);
                        }
                    } catch (Throwable x) {
                        return 0;
                    }
                } else
                    return 0;
            }
        }
    }

    public static class IRCWINDOW {
        public int listrow;
        public int lit = 0;

        static int HotSplitPoint = 150000;
        public boolean RememberVisibleNL = false;
        public IRCHISTORY hist = new IRCHISTORY();
        public boolean IsList = false;
        public int litcount = 0;

        public Func.CGRect MyTabHit = new Func.CGRect();
        public int SplitPoint = 0;

        /**
         * The buffer is trimmed in two stages. When t first passes 150000 chars, its length is
         * recorded in SplitPoint. Once t passes 300000, everything before that mark is dropped.
         * Example: the mark is set at 150200; at 300010 chars t keeps the last 149810 chars and
         * the mark resets. Returns true only when text was dropped.
         */
        public boolean PerformLengthCheck() {
            boolean HasActuallyDone = false;
            if (t.length() > HotSplitPoint) {
                if (SplitPoint == 0) {
                    SplitPoint = t.length();
                }
                if (t.length() > HotSplitPoint * 2) {

                    if (SplitPoint < HotSplitPoint * 2) {
                        String a = t.substring(SplitPoint);
                        SplitPoint = 0;
                        t = a;
                        HasActuallyDone = true;
                    }
                }
            }
            return HasActuallyDone;
        }

        /**
         * Names starting with # or & are treated as channels.
         */
        public boolean IsChannel() {
            if (n.length() > 0 && (n.charAt(0) == '#' || n.charAt(0) == '&'))
                return true;
            else
                return false;
        }

        public ArrayList<IRCNAME> names = new ArrayList<IRCNAME>(0);

        public String LastPrefix = new String();
        public String PendingInput = new String();
        public String PendingActive = new String();
        public String n = new String();
        public String topic = new String();
        public String t = new String();

        public int FindName(String x) {
            IRCNAME inn = new IRCNAME(x);
            for (int i = 0; i < names.size(); i++) {
                IRCNAME nn = names.get(i);
                if (inn.n.equalsIgnoreCase(nn.n))
                    return i;
                else if (inn.HasPrefix() != 0 && inn.n.substring(1).equalsIgnoreCase(nn.n))
                    return i;
            }
            String[] prfx = new String[]{"@", "+", "~"};
            for (int yy = 0; yy < prfx.length; yy++) {
                inn.n = prfx[yy];
                inn.n += x;
                for (int i = 0; i < names.size(); i++) {
                    IRCNAME nn = names.get(i);
                    if (inn.n.equalsIgnoreCase(nn.n))
                        return i;
                }

            }
            return -1;
        }
    }
    
}
