/*
 * Shared helpers for the chat app: dialogs and list pickers, locale and theme setup, lenient
 * number parsing, string splitting, storage paths, HTML log output, ad banner placement, and a
 * small listener on port 113 with an optional UPnP port mapping. Most members are static and share
 * state through static fields such as CurrentTheme, LastBanner, the S113/T113/L113 trio and the
 * one EditText kept for the latest Alert. FillThemes must run before GetHTMLPrefix can use any
 * colours but the defaults; SaveHTML writes that prefix, the body text and GetHTMLSuffix into a
 * timestamped file under the folder made by GetStorageRoot. StartIdent and EndIdent bracket the
 * listener thread and its mapping. The two picker fragments answer through PickCompleted or
 * PickFileCompleted, where -1 or null means nothing was chosen.
 */
package com.brivera.brivera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.brivera.ads.ADS;
import com.brivera.xml.XML;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.teleal.cling.support.igd.PortMappingListener;
import org.teleal.cling.support.model.PortMapping;

public class Func {

	public static boolean UseAdMob = false;
	public static boolean UseMobCore = true;
	public static boolean UseAppoDeal = false;
	/**
	 * Read by NewWindowAds: 0 returns at once and 1 shows an interstitial. Every other value, the
	 * default 3 among them, matches no case there and shows nothing.
	 */
	public static int AdsModeForChat = 3;	//1: MobCore Interstitials

	public static Locale AppLocale = null;

	/**
	 * Index 0 keeps the system locale, and only indexes 1-7 are applied. The Locale is built once
	 * into AppLocale, so a later change of LanguageIndex takes effect only if AppLocale is set back
	 * to null.
	 */
	public static void Localize(Activity a)
	{
		if (Settings.LanguageIndex == 0) return;
		// MAX_LANGUAGE bounds the index into both the locale and country arrays; an index at or
		// above it leaves the configuration as it is.
		if (Settings.LanguageIndex < Settings.MAX_LANGUAGE)
		{
			if (Func.AppLocale == null) Func.AppLocale = new Locale(Settings.Languages_Locales[Settings.LanguageIndex],Settings.Languages_Countries[Settings.LanguageIndex]);		
			if (Func.AppLocale != null) 
			{
				// The current configuration is copied so that only the locale changes and every
				// other setting, such as orientation or font scale, is carried over.
				android.content.res.Configuration nc = new android.content.res.Configuration(a.getBaseContext().getResources().getConfiguration());
				nc.locale = Func.AppLocale;
				a.getBaseContext().getResources().updateConfiguration(nc, null);
			}
		}
	}

	/**
	 * Holds the text field of the Alert built most recently. Both button handlers read it through
	 * this static field, so they see whichever Alert was built last.
	 */
	private static EditText input = null;

	/**
	 * One OK button, no text field and no callback.
	 */
	public static void Message(Context ctx, String title, String msg) {Alert(ctx, title, msg, true, false, null, null, null);}
	/**
	 * Shows a dialog whose buttons report back through AlertResponse.OnAnswer. When Input is
	 * non-null, a text field prefilled with it is added, and both handlers pass its current text;
	 * otherwise they pass null. A null callback simply ignores that button.
	 */
	public static void Alert(Context ctx, String title, String msg, Boolean Yes, Boolean No, String Input, final AlertResponse ArYes, final AlertResponse ArNo)
	{
		if (ctx == null) return;
		// Cleared first, so a dialog without a text field gives its callbacks null rather than the
		// text of an earlier dialog's field.
		input = null;
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

		alert.setTitle(title);
		alert.setMessage(msg);
		if (Input != null)
		{
			input = new EditText(ctx);
			input.setText(Input);
			alert.setView(input);
		}

		if (Yes)
		{
			String BS = ctx.getString(R.string.ok);
			// Labels: Yes alone gives "OK", Yes with No and no input gives "Yes", and Yes with
			// input stays "OK", to pair with "Cancel".
			if ((No) && (Input == null)) BS = ctx.getString(R.string.yes);
			alert.setPositiveButton(BS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					String z = null;
					if (input != null) z = input.getText().toString();
					if (ArYes != null) ArYes.OnAnswer(z);
				}
			});
		}
		if (No)
		{
			String BS = ctx.getString(R.string.no);
			// With a text field the negative button reads "Cancel" instead of "No".
			if (Input != null) BS = ctx.getString(R.string.cancel);
			alert.setNegativeButton(BS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					String z = null;
					if (input != null) z = input.getText().toString();
					if (ArNo != null) ArNo.OnAnswer(z);
				}
			});
		}

		alert.show();
		// Focus is asked for after show, so the field is ready to type into once the dialog is up.
		if (input != null) input.requestFocus();
	}

	/**
	 * Index last clicked in the rating list, read by its OK handler; values 0 to 3 follow the
	 * order of the choices array.
	 */
	public static int RatingChoice = 0;

	/**
	 * Counts calls in the "brivera" preferences and asks for a rating once enough have passed. The
	 * first call after the version code rises only records that version. Later calls raise "tr"
	 * until it reaches 8, so from tr 0 the eighth call stores 8 and the ninth shows the dialog.
	 * The dialog appears only while "rm" is 0 and a network is active.
	 */
	public static void AskRating(final Activity ctx)
	{
		if (ctx == null) return;

		final SharedPreferences sp = ctx.getSharedPreferences("brivera",Context.MODE_PRIVATE);

		try
		{
			// If the version lookup throws, the error is ignored and the run count below still
			// advances.
			PackageInfo info = ctx.getPackageManager().getPackageInfo("com.brivera.brivera", 0);
			int BN = info.versionCode;

			// "latestfor" defaults to 0, so a fresh install also skips its first call.
			int LatestFor = sp.getInt("latestfor",0);
			if (LatestFor < BN)
			{
				SharedPreferences.Editor e = sp.edit();
				e.putInt("latestfor",BN);
				e.commit();
				return;	// Pass the first run of the new version
			}
		}
		catch (Throwable d)
		{
		}

		int TimesRun = sp.getInt("tr",0);
		if (TimesRun < 8)
		{
			SharedPreferences.Editor e = sp.edit();
			e.putInt("tr",TimesRun+1);
			e.commit();
		}
		else
		{
			// "rm" set to 1 stops the dialog for good; choices 1, 2 and 3 all set it.
			int RatingMode = sp.getInt("rm",0);
			if ((RatingMode == 0) && (Func.IsNetworkAvailable(ctx)))
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
				alert.setTitle("Rate BriveRa!");
				final CharSequence[] choices = {"Later","Yes!","I 've already rated","I do not want to rate"}; 

				// Choice indexes 0-3 map to the RatingChoice branches in the OK handler, so the order
				// of the choices array must stay in step with them.
				alert.setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						RatingChoice = which;
					}
				});

				String BS = new String("OK");
				alert.setPositiveButton(BS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Choice 1 records the answer and opens the store page; choice 0 ("Later")
					// puts "tr" back to 0, so eight more calls pass before the next prompt.
					if (RatingChoice == 1)
					{
						SharedPreferences.Editor e = sp.edit();
						e.putInt("rm",1);
						e.commit();
						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.brivera.brivera"));
						ctx.startActivity(goToMarket);
					}
					else if (RatingChoice == 0)
					{
						SharedPreferences.Editor e = sp.edit();
						e.putInt("tr",0);
						e.commit();
					}
					else if ((RatingChoice == 2) || (RatingChoice == 3))
					{
						SharedPreferences.Editor e = sp.edit();
						e.putInt("rm",1);
						e.commit();
					}
				}
				});

		alert.show();}
		}
	}

	/**
	 * Joins s[from] through the last element with delim between them and none at the end. For
	 * {"a","b","c"}, from 1 and " " it builds "b c"; a from at or past the end gives "".
	 */
	public static String Comb(String[] s, int from, String delim)
	{
		String x = new String("");
		for (int i=from;i<s.length;i++)
		{
			x += s[i];
			if (i != (s.length-1)) x += delim;
		}
		return x;
	}

	/**
	 * Drops the first FromTok tokens by cutting just after the first delim, once per token. "a b
	 * c" with FromTok 1 and " " gives "b c". Fewer delimiters than FromTok, or a delimiter as the
	 * last character, gives ""; FromTok of 0 or less returns the whole string.
	 */
	public static String Rejoin(String org, int FromTok, String delim)
	{
		String org1 = new String(org);

		for (int a=FromTok; ((a>=0) && (a != 0)); a--)
		{
			int cpx = org1.indexOf(delim);
			if (cpx == -1)
			{
				org1 = "";
				break;
			}
			cpx++;
			if (org1.length() <= cpx)
			{
				org1 = "";
				break;
			}
			org1 = org1.substring(cpx);
		}
		return org1;
	}

	/**
	 * Wraps t in the themed HTML prefix and suffix, writes it as UTF-8 to a new log file, and
	 * shows its path in a toast. Any exception, including a failed write, makes it return false.
	 */
	public static boolean SaveHTML(Context ch, String t)
	{
		boolean z = true;
		String f = PickAHTMLDocument(ch);
		try
		{
			FileOutputStream out = new FileOutputStream(f);
			out.write(GetHTMLPrefix().getBytes("UTF-8"));
			out.write(t.getBytes("UTF-8"));
			out.write(GetHTMLSuffix().getBytes("UTF-8"));
			out.close();

			Chat.Toast(String.format("%s: %s",Chat.ls(R.string.filesavedas),f),"");
		}
		catch (Throwable e) {z = false;}
		return z;
	}

	/**
	 * strid receives the zero-based index of the chosen item in both popup styles, not a resource
	 * id.
	 */
	interface PopupResponse {void OnSelect(Context ct, int strid);}

	/**
	 * vx holds pairs of string resource id and drawable id, so {s1,d1,s2,d2} makes two items, and
	 * picking the second calls OnSelect with 1. An odd length shows nothing. Act_Main.Tirc3 picks
	 * between a list dialog and a QuickAction popup.
	 */
	public static void Popup(final ActionBarActivity ch, View v, int[] vx, final PopupResponse pr)
	{
		if (pr == null) return;
		if (vx == null) return;
		int le = vx.length;
		if ((le % 2) == 1) return;

		if (Act_Main.Tirc3)
		{
			ArrayList<PickQuestionItem> pq = new ArrayList<PickQuestionItem>(0);
			for (int i=0;i<(le/2);i++)
			{
				PickQuestionItem p = new PickQuestionItem();
				p.s = Chat.ls(vx[i*2]);
				p.res = vx[(i*2)+1];
				pq.add(p);
			}
			PickItemFragment newFragment = new PickItemFragment(ch,new PickCompleted()
			{
				public void Done(int p)
				{
				// The list dialog reports -1 on back or cancel, and that case is not passed on.
				if (p>=0)
					pr.OnSelect(ch,p);
				}
			},Act_Main.ct.getString(R.string.files),pq,null,null,true);
			newFragment.show(ch.getSupportFragmentManager(),"");
		}
		else
		{
			QuickAction mQuickAction = new QuickAction(ch);

			int j=0;
			for (int i=0;i<(le/2);i++)
			{
				ActionItem a = new ActionItem(j,Chat.ls(vx[i*2]),ch.getResources().getDrawable(vx[(i*2)+1]));
				// Action ids count up from 0 in step with the pairs, so the id given to the
				// listener equals the item's index, the same value the list branch gives.
				a.E_TextSize = 22;
				mQuickAction.addActionItem(a);
				j++;
			}

			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
			{			
			public void onItemClick(QuickAction source, int pos, int actionId) 
			{
					pr.OnSelect(ch,actionId);
			}
			});

			// Without an anchor view the popup is attached to Chat.wb.
			if (v == null)
			{
				mQuickAction.show(Chat.wb);
			}
			else
			{
				mQuickAction.show(v);
			}
		}
	}

	/**
	 * Like Popup, but labels come from str and icons from vx as parallel arrays; arrays of
	 * different length show nothing. v is used as the anchor as given, with no fallback.
	 */
	public static void Popup2(final ActionBarActivity ch, View v, String[] str, int[] vx, final PopupResponse pr)
	{
		if (pr == null) return;
		if (vx == null) return;
		if (str == null) return;
		int le = vx.length;
		if (str.length != le) return;
		
		if (Act_Main.Tirc3)
		{
			ArrayList<PickQuestionItem> pq = new ArrayList<PickQuestionItem>(0);
			for (int i=0;i<(le);i++)
			{
				PickQuestionItem p = new PickQuestionItem();
				p.s = str[i];
				p.res = vx[i];
				pq.add(p);
			}
			PickItemFragment newFragment = new PickItemFragment(ch,new PickCompleted()
			{
				public void Done(int p)
				{
				if (p>=0)
					pr.OnSelect(ch,p);
				}
			},Act_Main.ct.getString(R.string.files),pq,null,null,true);
			newFragment.show(ch.getSupportFragmentManager(),"");
		}
		else
		{
			QuickAction mQuickAction = new QuickAction(ch);
			int j=0;
			for (int i=0;i<(le);i++)
			{
				ActionItem a = new ActionItem(j,str[i],ch.getResources().getDrawable(vx[i]));
				mQuickAction.addActionItem(a);
				j++;
			}

			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
			{			
			public void onItemClick(QuickAction source, int pos, int actionId) 
			{
					pr.OnSelect(ch,actionId);
			}
			});

			mQuickAction.show(v);
		}
	}

	/**
	 * True when the system reports an active network; whether a server can be reached is not
	 * tested. Any exception gives false.
	 */
	public static boolean IsNetworkAvailable(Context ctx) 
	{
		boolean z = false;
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			z = (activeNetworkInfo != null);
		}
		catch (Throwable e) {};
		return z;
	}

	/**
	 * One row of PickItemFragment: label s, drawable resource res, text colour fgc and a drawable
	 * drw, used only when res is 0.
	 */
	public static class PickQuestionItem
	{
		String s = "";
		int res = 0;
		int fgc = Color.BLACK;
		Drawable drw = null;
	}

	public static class CGPoint
	{
		float x = 0,y = 0;
	}

	public static class CGSize
	{
		float width = 0,height = 0;
	};
	
	/**
	 * A rectangle stored as origin plus size. The RectF constructor and GetRectF convert both
	 * ways: RectF(10,20,30,50) gives origin (10,20) and size (20,30), and back again.
	 */
	public static class CGRect
	{
		CGPoint origin = new CGPoint();
		CGSize size = new CGSize();
		public CGRect(){origin = new CGPoint();size = new CGSize();}
		public CGRect(RectF r) {origin = new CGPoint();size = new CGSize();origin.x = r.left;origin.y = r.top;size.width = r.right - r.left;size.height = r.bottom - r.top;}
		public CGRect(CGRect r) {origin = new CGPoint();size = new CGSize();origin.x = r.origin.x;origin.y = r.origin.y;size.width = r.size.width;size.height = r.size.height;}
		public RectF GetRectF()
		{
			RectF re = new RectF();
			re.left = origin.x;
			re.top = origin.y;
			re.right = origin.x + size.width;
			re.bottom = origin.y + size.height;
			return re;
		}
	}

	/**
	 * All four edges count as inside, so for origin (10,20) and size (20,30) the point (30,50) is
	 * a hit.
	 */
	static boolean InRect(float x, float y, CGRect re) {return ((x >= re.origin.x) && (y >= re.origin.y) && (x <= re.origin.x + re.size.width) && (y <= re.origin.y + re.size.height));}

	public void CheckAds()
	{
	}
	
	/**
	 * True when both display sides are 320 pixels or less: 320x320 passes, while 320x480 does not.
	 */
	public static boolean IsWear(Activity ct)
	{
		Display d = ct.getWindowManager().getDefaultDisplay();
		int hh = d.getHeight();
		int ww = d.getWidth();
		return (  ((hh <= 320) && (ww <= 320))  );
	}	

// AdMob Code Follows
	public static int UseAdProvider = 0;

	/**
	 * Each of the three callbacks sets Act_Main.AdsActive to false, which BGAds and
	 * ReleaseAdsIfTemp check.
	 */
	public static class MyAdListener extends AdListener
	{
		public Activity act;

		public MyAdListener(Activity a) {act = a;}
		@Override
		public void onAdClosed() {Act_Main.AdsActive = false;}
		@Override
		public void onAdLeftApplication() {Act_Main.AdsActive = false;}
		@Override
		public void onAdOpened() {Act_Main.AdsActive = false;}
	}

	public static void FlurryAdsOn(Activity act)
	{
		if (UseAdProvider == 1)
		{
		}
	}

	public static void FlurryAdsOff(Activity act)
	{
		if (UseAdProvider == 1)
		{
		}
	}

	/**
	 * Does blocking network I/O, so it is run off the UI thread. It fetches an XML file, takes the
	 * root's "id" as an index into the children of "types" and reads that child's "w".
	 * Chat.HasShownAdsMessage becomes true when the download fails, parsing throws, or that w is
	 * 0. With no network, or an id past the last child, nothing changes.
	 */
	public static class DetectAdService implements Runnable
	{
		public Context context;
		public DetectAdService(Context ct) {context = ct;}
		public void run()		
		{
			if (IsNetworkAvailable(context))
			{
				try
				{
					final String ax = DownloadFileToString(context,new String("http://www.chatapp.example/ads/atirc2.xml"));
					if (ax == null)
					{
						Chat.HasShownAdsMessage = true;
					}
					else
					{
						XML xx = XML.FromString(ax);
						int ty = xx.GetRootElement().FindVariableZ("id",true).GetValueInt();
						XML.XMLElement types = xx.GetRootElement().FindElementZ("types",true);
						// With id 2 and three children the third is read; with id 3 it is skipped.
						// A negative id throws inside the try and so sets the flag.
						if (types.GetChildrenNum() > ty)
						{
							int w = types.GetChildren().get(ty).FindVariableZ("w",true).GetValueInt();
							if (w == 0) Chat.HasShownAdsMessage = true;
						}
					}
				}
				catch (Throwable e) {Chat.HasShownAdsMessage = true;};
			}
		}
	}
	
	/**
	 * Colours the ad button red on yellow, and wires it to clear AdsActive and open the store
	 * through MobileCore. Chat.ch must already be set.
	 */
	public static void MobCoreInPlace()
	{		
		Chat ch = Chat.ch;
		Button bu = (Button)ch.findViewById(R.id.adid);
		if (bu != null) 
		{
			bu.setTextColor(Color.parseColor("red"));
			bu.setBackgroundColor(Color.parseColor("yellow"));
			bu.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					Act_Main.AdsActive = false;
					MobileCore.directToMarket(ch);
				}
			});
		}
	}
	
	public static void NewWindowAds(Activity a)
	{
		switch(AdsModeForChat)
		{
		case 0:
			return;
		case 1:
			MobileCore.showInterstitial(a, new CallbackResponse()
			{				
			public void onConfirmation(com.ironsource.mobilcore.CallbackResponse.TYPE type) {}
			});
			break;
		}
	}

	/**
	 * Kept so ReleaseAds can remove exactly this banner from the parent it was added to.
	 */
	public static ADS.BANNERINFO LastBanner = null;

	/**
	 * A banner is added only when the provider is 0, not in debug, AdsActive is set, a network is
	 * up and the screen is larger than IsWear's limit; the result replaces LastBanner.
	 */
	public static void BGAds(Activity a, boolean ForceR)
	{
		if (UseAdProvider == 0)
		{			
			if (!Settings.InDebug)
			if (Act_Main.AdsActive)
			if (IsNetworkAvailable(a))
				if (!IsWear(a))
				{
					LastBanner = Chat.ads.AddBanner(Chat.ch,(ViewGroup)Chat.ch.findViewById(R.id.layout),Settings.ADS_ID,true);
				}
		}
	}

	public static void PauseAd(View vv)
	{
		try
		{
			if (vv instanceof AdView)
			{
			}
		}
		catch (Throwable e) {}
	}

	/**
	 * First tries to remove LastBanner; if that succeeds it returns. If that throws, or no banner
	 * was recorded, it looks up the view with Settings.ADS_ID in R.id.layout and removes it.
	 * Provider 1 goes to FlurryAdsOff instead and removes nothing here.
	 */
	public static void ReleaseAds(Activity a)
	{
		if (a == null) return;
		if (UseAdProvider == 1) {FlurryAdsOff(a);return;}
		try
		{
			if (LastBanner != null)
			{
				try
				{
					LastBanner.v.setVisibility(View.GONE);
					LastBanner.vg.removeView(LastBanner.v);
					return;
				}
				catch (Throwable e) {};
			}

			ViewGroup layout = (ViewGroup)a.findViewById(R.id.layout);
			if (layout != null)
			{
				final View vv = layout.findViewById(Settings.ADS_ID);
				if (vv != null) 
				{
					try {PauseAd(vv);}catch (Throwable e) {}
					vv.setVisibility(View.GONE);
					layout.removeView(vv);
				}
			}
		}
		catch (Throwable e) {}
	}

	/**
	 * Ads are released only once AdsActive has been cleared, as the ad listener and the ad button
	 * do.
	 */
	public static void ReleaseAdsIfTemp(Activity a)
	{
		if (a == null) return;
		
		if (Act_Main.AdsActive) return;
		{
			ReleaseAds(a);
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns 0 or -1, then closes both streams. True only when
	 * every step succeeded; on any exception it returns false.
	 */
	public static boolean Copy(InputStream in, File dst)
	{
		boolean z=false;
	    try
		{
	    	OutputStream out = new FileOutputStream(dst);
	    	byte[] buf = new byte[1024];
	    	int len;
	    	while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
	    	in.close();
	    	out.close();
	    	z=true;
		}
	    catch (Throwable e) {}
	    return z;
	}

	public static void Start(Context ct,Class<?> c)
	{
		if (ct == null) return;
		Intent inte = new Intent(ct,c);
		ct.startActivity(inte);
	}

	/**
	 * A named colour set whose fields hold "#RRGGBB" strings; GetHTMLPrefix puts them into the CSS
	 * as they are, and GetCo turns them into Android colour ints.
	 */
	public static class THEME
	{
		String n = "Default";
		String bg = "#EEEEEE";
		String text = "#000000";
		String note = "#FF0000";
		String info = "#0000FF";
		String gray = "#AAAAAA";		

		/**
		 * Packs the same "#RRGGBB" string with the pairs swapped relative to GetCoARGB: the first
		 * pair goes to the low byte. "#FF0000" gives 0xFF0000FF, so the two methods can't be
		 * swapped for each other. Null or a length other than 7 returns 0.
		 */
		public static int GetCoABGR(String x) 
		{
			int i = 0;
			if (x != null)
			if (x.length() == 7)
			{
				int r = Integer.valueOf((x.substring(1,3)),16); 
				int g = Integer.valueOf((x.substring(3,5)),16); 
				int b = Integer.valueOf((x.substring(5,7)),16);
				i = Color.BLACK;
				i |= r;
				i |= (g << 8);
				i |= (b << 16);
			}
			return i;
		}
		
		public int GetCo(String x)
		{
			return GetCoARGB(x);
		}
		
		/**
		 * "#FF0000" gives 0xFFFF0000: full alpha from Color.BLACK, red shifted 16 bits, green 8
		 * and blue in the low byte. Non-hex digits throw NumberFormatException, which is not
		 * caught here.
		 */
		public static int GetCoARGB(String x) 
		{
			int i = 0;
			if (x != null)
			if (x.length() == 7)
			{
				int r = Integer.valueOf((x.substring(1,3)),16); 
				int g = Integer.valueOf((x.substring(3,5)),16); 
				int b = Integer.valueOf((x.substring(5,7)),16);
				i = Color.BLACK;
				i |= b;
				i |= (g << 8);
				i |= (r << 16);
			}
			return i;
		}
	}	
	public static ArrayList<THEME> Themes = new ArrayList<THEME>(0);
	/**
	 * Starts as a THEME with the default colours, so HTML can be built before FillThemes has run.
	 */
	public static THEME CurrentTheme = new THEME();
	
	public static String FontNameUse = "Calibri";
	/**
	 * GetHTMLPrefix puts any value below 5 back to 15 before using it.
	 */
	public static int DefaultFontSize = 17;
	public static int DefaultFontSizeList = 18;
	/**
	 * Favourite channels, comma-separated, offered by the join popup. Settings saves and loads it.
	 */
	public static String Favorites = new String();

	/**
	 * Rebuilds the six themes in a fixed order, and Settings.CTheme is an index into that order,
	 * so inserting or reordering entries changes which theme a saved index selects. An index past
	 * the end falls back to the default theme. Theme names come from Chat.ls.
	 */
	static void FillThemes()
	{
		Themes.clear();

		THEME td = new THEME();
		td.n = Chat.ls(R.string._default);
		Themes.add(td);

		THEME twhite = new THEME();
		twhite.n = Chat.ls(R.string.white);
		twhite.bg = "#FFFFFF";
		twhite.text = "#000000";
		twhite.note = "#FF0000";
		twhite.info = "#0000FF";
		twhite.gray = "#AAAAAA";
		Themes.add(twhite);

		THEME tgray = new THEME();
		tgray.n = Chat.ls(R.string.gray);
		tgray.bg = "#9F9F9F";
		tgray.text = "#000000";
		tgray.note = "#D0E3F8";
		tgray.info = "#9BCEFF";
		tgray.gray = "#2C5772";
		Themes.add(tgray);

		THEME tblack = new THEME();
		tblack.n = Chat.ls(R.string.black);
		tblack.bg = "#000000";
		tblack.text = "#FFFFFF";
		tblack.note = "#FFFF00";
		tblack.info = "#00FFFF";
		tblack.gray = "#AAAAAA";
		Themes.add(tblack);
		
		THEME tpink = new THEME();
		tpink.n = Chat.ls(R.string.pink);
		tpink.bg = "#FFC0FF";
		tpink.text = "#000000";
		tpink.note = "#FF0000";
		tpink.info = "#0000FF";
		tpink.gray = "#444444";
		Themes.add(tpink);
		
		THEME tgreen = new THEME();
		tgreen.n = Chat.ls(R.string.green);
		tgreen.bg = "#004000";
		tgreen.text = "#EDEAE6";
		tgreen.note = "#FF0400";
		tgreen.info = "#5AB5C2";
		tgreen.gray = "#707070";
		Themes.add(tgreen);
		
		CurrentTheme = td;
		if (Settings.CTheme < Themes.size()) CurrentTheme = Themes.get(Settings.CTheme);
	}

	/**
	 * Each colour channel becomes 255 minus itself while alpha is kept, so black (0,0,0) turns
	 * white (255,255,255). ItemAdapter applies it to resource icons.
	 */
	static float[] colorMatrix_Negative = { 
		-1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 
		0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 
		0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 
		0.0f, 0.0f, 0.0f, 1.0f, 0.0f }; 

	static ColorFilter colorFilter_Negative = new ColorMatrixColorFilter(colorMatrix_Negative); 
	public static void nop() {}

	/**
	 * Builds the document head: CSS filled from CurrentTheme and the font settings, two scroll
	 * scripts, and an open div with id "text" that GetHTMLSuffix closes. fmt has twenty
	 * placeholders, filled in order by twenty arguments, so adding one to either side means adding
	 * its partner.
	 */
	public static String GetHTMLPrefix()
	{
		String h = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n";
		final String fmt = "<style type=\"text/css\">\r\nbody,td,th {\r\ncolor: %s;\r\nbackground-color: %s;\r\nfont-family: %s;\r\nfont-size: %dpx;\r\n }\r\n.jspace {\r\n font-family: \"Courier\";\r\nfont-size: %dpx;\r\n}\r\na:link {color: %s; } a:visited {color: %s; }  a:hover {color: %s; } a:active {color: %s; }\r\na.blacklink:link {color: %s; } a.blacklink:visited {color: %s; }  a.blacklink:hover {color: %s; } a.blacklink:active {color: %s; }\r\n.xbg {\r\ncolor: %s; \r\n}\r\n.xinfo {\r\ncolor: %s; \r\n}\r\n.xnote {\r\ncolor: %s; \r\n}\r\n.xgray {\r\ncolor: %s; \r\n}\r\n.xprogressive {\r\n -webkit-animation:myfirst 5s;\r\n}\r\n @-webkit-keyframes myfirst {\r\n from \r\n{\r\ncolor:%s;\r\n}\r\n  to \r\n{\r\ncolor:%s;\r\n}\r\n  }\r\na {\r\n    color: %s; \r\n    font-weight: bold; \r\n    text-decoration: none; \r\n}\r\n\r\n</style>\r\n";
		// Both sizes are corrected here, though only DefaultFontSize is written into the CSS.
		if (DefaultFontSize < 5) DefaultFontSize = 15;
		if (DefaultFontSizeList < 5) DefaultFontSizeList = 15;
		final String xy = String.format(fmt,CurrentTheme.text,CurrentTheme.bg,FontNameUse,DefaultFontSize,DefaultFontSize,CurrentTheme.info,CurrentTheme.info,CurrentTheme.info,CurrentTheme.info,CurrentTheme.text,CurrentTheme.text,CurrentTheme.text,CurrentTheme.text,CurrentTheme.bg,CurrentTheme.info,CurrentTheme.note,CurrentTheme.gray,CurrentTheme.bg,CurrentTheme.text,CurrentTheme.info);
		h += xy;
		h += "<script language=\"Javascript\">\r\n";
		// addtext appends HTML to the "text" div, then scrolls by the body height so the newest
		// line is in view; end only scrolls.
		h += "function addtext(v1) { he = document.body.offsetHeight; jex = document.getElementById('text').innerHTML ; jex += v1; document.getElementById('text').innerHTML = jex; window.scrollBy(0,he); }";
		h += "function end() { he = document.body.offsetHeight; window.scrollBy(0,he); }";
		h += "</script>\r\n";
		h += "</head><body>";
		h += "<div id=\"text\">\r\n";
		return h;
	}

	/**
	 * Closes the div, body and html opened by GetHTMLPrefix.
	 */
	public static String GetHTMLSuffix()
	{
		return "</div>"+"</body>"+"</html>";
	}

	/**
	 * y is a regular expression, so "." or "|" must be escaped, and String.split drops trailing
	 * empty pieces: "a,b,," split on "," gives [a, b].
	 */
	public static ArrayList<String> TokOfTok(String d, String y)
	{
		String[] s = d.split(y);
		ArrayList<String> sl = new ArrayList<String>(0);
		if (s != null) for (int i=0;i<s.length;i++) sl.add(s[i]);
		return sl;
	}

	/**
	 * Null, a blank or a malformed value gives 0: "12a" gives 0, and so does " 5", since
	 * Integer.valueOf does not trim.
	 */
	public static int iv(String x)
	{
		int i = 0;
		if (x != null)
		{
			try
			{
				i = Integer.valueOf(x);
			}
			catch (Throwable e) {}
		}
		return i;
	}
	
	public static long lv(String x)
	{
		long i = 0;
		if (x != null)
		{
			try
			{
				i = Long.valueOf(x);
			}
			catch (Throwable e) {}
		}
		return i;
	}
	
	public static double dv(String x)
	{
		double i = 0;
		if (x != null)
		{
			try
			{
				i = Double.valueOf(x);
			}
			catch (Throwable e) {}
		}
		return i;
	}
	
	/**
	 * Commas become dots first, so "3,5" gives 3.5, while "1,234.5" becomes "1.234.5" and gives 0.
	 */
	public static float fv(String x)
	{
		float i = 0;
		if (x != null)
		{
			try
			{
				String nx = x.replace(',','.');
				i = Float.valueOf(nx);
			}
			catch (Throwable e) {}
		}
		return i;
	}

	/**
	 * External storage is used only when mounted read-write. Read-only or absent storage falls
	 * back to the app's files folder, and a null context then gives null.
	 */
	private static File GetStorageBase(Context ct)	//   We don't mess up with permissions, but fall back to internal storage
	{
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else
		{
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		if ((mExternalStorageAvailable) && (mExternalStorageWriteable))
		{
			return Environment.getExternalStorageDirectory();
		}
		else
		{
			if (ct != null)
				return ct.getFilesDir();
		}
		return null;
	}

	/**
	 * Creates BriveRa with its files and logs subfolders if they are missing. The results of
	 * mkdir are not checked.
	 */
	public static File GetStorageRoot(Context ct)	//   We don't mess up with permissions, but fall back to internal storage
	{
		String s = String.format("%s/BriveRa",GetStorageBase(ct));
		File f = new File(s);
		f.mkdir();

		File ff = new File(String.format("%s/files",s));
		ff.mkdir();
		ff = new File(String.format("%s/logs",s));
		ff.mkdir();

		return f;
	}

	/**
	 * The result is anchored at both ends: "*" becomes ".*", "?" becomes ".", and dots and
	 * backslashes are escaped, so "*.txt" gives "^.*\.txt$". Other characters, such as "+" or "[",
	 * are copied as they are.
	 */
	public static String CreateRegexFromGlob(String glob)
	{
		String out = "^";
		for(int i = 0; i < glob.length(); ++i)
		{
			final char c = glob.charAt(i);
			switch(c)
			{
			case '*': out += ".*"; break;
			case '?': out += '.'; break;
			case '.': out += "\\."; break;
			case '\\': out += "\\\\"; break;
			default: out += c;
			}
		}
		out += '$';
		return out;
	}

	/**
	 * Names the file by time of day only, so 09:05:07 gives logs/t090507.htm, and a save at the
	 * same second on another day reuses that name and overwrites it. GetStorageRoot creates the
	 * folders along the way.
	 */
	public static String PickAHTMLDocument(Context sct)
	{
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		String wf = String.format("%s/logs/t%02d%02d%02d.htm",GetStorageRoot(sct).toString(),today.hour,today.minute,today.second);
		return wf;
	}

	/**
	 * Maps the port first, when UPnP is on, then starts the listener thread. A second call starts
	 * another thread, but Run113 returns at once while S113 is already set.
	 */
	public static void StartIdent()
	{
		if (Settings.UseUPnP)
		{
			L113 = UPnPOn(113);
		};
		T113 = new Thread(new Run113());
		T113.start();
	}
	/**
	 * The listener socket, its thread and its port mapping; EndIdent closes and clears all three.
	 */
	public static ServerSocket S113 = null;
	public static Thread T113 = null;
	public static PortMapping L113 = null;

	/**
	 * Serves one client at a time on port 113 until the socket is closed. If binding or accepting
	 * throws, the exception is swallowed and the thread ends.
	 */
	public static class Run113 implements Runnable
	{
		public void run()		
		{
			if (S113 == null)
			{
				try
				{
					S113 = new ServerSocket(113);					
					// accept blocks here; once EndIdent closes S113 it throws, and the outer catch
					// ends the loop.
					while(true)  
					{  
						Socket connectionSocket = S113.accept();
						char[] buffer = new char[100];
						BufferedReader inFromClient = null;
						DataOutputStream outToClient = null;
						try 
						{
							inFromClient =
								new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
							outToClient = new DataOutputStream(connectionSocket.getOutputStream());
							while (true)
							{
								// Each chunk of up to 100 characters is echoed trimmed with a
								// fixed reply after it: "6191, 23" is answered with "6191, 23 :
								// USERID : foo : foo".
								final int r = inFromClient.read(buffer,0,100);
								if ((r == 0) || (r == -1)) break;
								outToClient.writeBytes(String.format("%s : USERID : foo : foo\r\n",new String(buffer,0,r).trim()));
							}
						}
						catch (Throwable d) {}
						inFromClient.close();
						outToClient.close();
						connectionSocket.close();
					}
				} catch (Throwable e) {}
			}
		}
	}

	/**
	 * Needs both the UPnP service and a LAN address; otherwise it returns null. The TCP mapping
	 * forwards port P to this device and is registered through a PortMappingListener on the
	 * service registry.
	 */
	public static PortMapping UPnPOn(int P)
	{
		PortMapping dm = null;
		if (Act_Main.upnpService != null)
		if (Func.MyLANIP() != null)
		{
			String lanip = Func.MyLANIP().toString();
			if (lanip.length() > 0)
			{
				// InetAddress.toString gives a form like "/a.b.c.d", and the slash is cut so
				// PortMapping gets the bare address.
				if (lanip.charAt(0) == '/') lanip = lanip.substring(1);				
			}
			dm = new PortMapping(P, lanip,PortMapping.Protocol.TCP, String.format("Port %d",P));
			dm.setEnabled(true);
			PortMappingListener pm = new PortMappingListener(dm);
			Act_Main.upnpService.getRegistry().addListener(pm);
		}
		return dm;
	}

	/**
	 * Only marks the mapping disabled, and only while the UPnP service exists.
	 */
	public static void UPnPOff(PortMapping l)
	{
		if (l != null)
		if (Act_Main.upnpService != null)
		{
			l.setEnabled(false);
		}
	}
	
	static public void EndIdent()
	{
		if (L113 != null)
		if (Act_Main.upnpService != null)
		{
			UPnPOff(L113);
			L113 = null;
		}
		if (T113 != null)
		{
			// Interrupting the thread does not by itself end a blocked accept; closing the socket
			// below does.
			T113.interrupt();
			T113 = null;
		}
		// Closing the socket ends the listener's accept, so the port is free for the next start
		if (S113 != null)
		{
			try { S113.close(); } catch (Throwable e) {}
			S113 = null;
		}
	}

	/**
	 * Walks every interface and keeps the last non-loopback address it meets, which may be IPv6 or
	 * link-local, depending on enumeration order. It returns null when there is none or the
	 * enumeration throws.
	 */
	public static InetAddress MyLANIP()
	{
		InetAddress ipAddress = null;
		try
		{

			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						ipAddress = inetAddress;
					}
				}
			}
		}
		catch (Throwable e){}
		return ipAddress;
	}

	public static String ConvertIP4(long ip)
	{
		long f1 = ip / 0x1000000;
		long rest = ip % 0x1000000;
		long f2 = rest / 0x10000;
		rest = rest % 0x10000;
		long f3 = rest / 0x100;
		long f4 = rest % 0x100;
		String xx = String.format("%d.%d.%d.%d",f1,f2,f3,f4);
		return xx;
	}
	
	/**
	 * The reverse of ConvertIP4, for bytes in network order: {1,2,3,4} gives "16909060". Masking
	 * with 0xFF keeps bytes unsigned, so a byte of -64 counts as 192. Any length other than 4
	 * gives null.
	 */
	public static String IP4ToDCC(byte[] by)
	{
		String s = null;
		if (by != null)
		if (by.length == 4)
		{
			long a1 = by[3] & 0xFF;
			long a2 = by[2] & 0xFF;
			long a3 = by[1] & 0xFF;
			long a4 = by[0] & 0xFF;

			final long f = a2 << 8 | a1 | a3 << 16 | a4 << 24;

			s = String.format("%d",f);
		}
		return s;
	}
	
	/**
	 * Asks a web service for the public address as text and parses it. A literal address resolves
	 * without a DNS lookup, while an empty reply or any failure gives null. The call blocks on the
	 * network.
	 */
	public static InetAddress MyWANIP()
	{
		final String a = DownloadFileToString(Act_Main.ct,"http://www.chatapp.example/ip.php");
		if (a == null) return null;
		if (a.length() == 0) return null;
		try
		{
		InetAddress address[] = InetAddress.getAllByName(a);
		if (address != null)
			return address[0];
		}
		catch (Throwable p) {}
		return null;	
	}

	public static boolean IsLandscape()
	{
		return ((Act_Main.ct != null) && (Act_Main.ct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
	}

	/**
	 * Returns the whole response body, or null on any exception, including HTTP error statuses,
	 * for which getInputStream throws. Each chunk is decoded with the platform's default charset.
	 */
	public static String DownloadFileToString(Context ct, String uu)
	{
		String a = new String("");
		try
		{
			URL u = new URL(uu);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.connect();

			InputStream in = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) > 0)
			{
				// Only the len bytes actually read are copied, so the stale tail of the buffer
				// from an earlier read is never decoded.
				byte[] b2 = new byte[len];
				for (int i=0;i<len;i++) b2[i] = buffer[i];
				a += new String(b2);
			}
			in.close();
			return a;
		}
		catch (Throwable e) {e.printStackTrace(); a = null;}
		return a;
	}
	
	/**
	 * A folder browser: Set must be called before it is shown. oroot is the starting folder and
	 * froot the current one. Tapping a folder enters it and tapping a file returns it through the
	 * callback; back climbs toward oroot, and pressing back at oroot reports null.
	 */
	public static class PickFileFragment extends DialogFragment implements AdapterView.OnItemClickListener
	{
		Activity act = null;
		ListView listView = null;
		Dialog dialog = null;
		File froot = null;
		File oroot = null;
		ArrayList<File> files = new ArrayList<File>(0);
		PickFileCompleted callback = null;
		FileAdapter adapter = null;
		
		static PickFileFragment newInstance()
		{
			PickFileFragment f = new PickFileFragment();
			return f;
		}

		public PickFileFragment Set(Activity a, PickFileCompleted ppp, File root)
		{
			act = a;
			callback = ppp;
			froot = root;
			oroot = new File(root.toString());
			return this;
		}

		public void onCancel(DialogInterface dialog) {callback.Done(null);}

		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			dialog = new Dialog(act);
			dialog.setContentView(R.layout.filepicker);

			ViewGroup vg = (ViewGroup)dialog.findViewById(R.id.layout);
			if (vg != null)
			{
				vg.setBackgroundColor(Color.WHITE);
			}

			dialog.setTitle(froot.getAbsolutePath());
			listView = (ListView)dialog.findViewById(R.id.list);
			listView.setOnItemClickListener(this);
			listView.setFastScrollEnabled(true);

			adapter = new FileAdapter(act, 0);
			listView.setAdapter(adapter);
			// Not cancelable, so taps outside do not close it; the key listener below handles back
			// instead.
			setCancelable(false);

			ListFolder();

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event)
				{
					int action = event.getAction();

					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (action == KeyEvent.ACTION_DOWN)
						{
							File p = froot.getParentFile();							

							// Do not go above the starting folder
							if (p != null && oroot != null)
							{
								if (p.toString().length() < oroot.toString().length()) 
								{
									p = null;
								}
							}

							// With oroot "/x/BriveRa" and froot "/x/BriveRa/files", the parent is
							// as long as oroot and is entered; at oroot itself the parent "/x" is
							// shorter, so the picker closes with null. Only path lengths are
							// compared.
							if (p != null)
							{
								froot = p;
								dialog.setTitle(froot.getAbsolutePath());
								ListFolder();
								adapter.notifyDataSetChanged();
							}
							else
							{
								callback.Done(null);
								dialog.dismiss();
							}
							return true;
						}
					}

					// Every other key is consumed too, since true is returned for it.
					return true;
				}
			}
			);

			return dialog;
		}

		/**
		 * Rebuilds files from the current folder; an unreadable folder leaves it empty. Folders
		 * sort before files, then names compare case-sensitively, so "Zeta" comes before "alpha".
		 */
		void ListFolder()
		{
			files.clear();

			if (froot != null)
			{
				String[] a = froot.list();
				if (a != null)
				{
					for (String aa:a)
					{
						String f = froot.getAbsolutePath();
						f += "/";
						f += aa;
						File ff = new File(f);
						files.add(ff);
					}
					Collections.sort(files, new Comparator<File>() 
							{
						public int compare(File lhs, File rhs)
						{
							if (lhs.isDirectory() && !rhs.isDirectory()) return -1;
							if (rhs.isDirectory() && !lhs.isDirectory()) return 1;
							return lhs.getName().compareTo(rhs.getName());
						}
							});
				}
			}
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			File picked = adapter.getItem(position);
			if (picked != null)
			{
				if (picked.isDirectory())
				{
					froot = picked;
					dialog.setTitle(froot.getAbsolutePath());
					ListFolder();
					// The adapter reads files directly, so it must be told the list changed.
					adapter.notifyDataSetChanged();
				}
				else
				{
					callback.Done(picked);
					dialog.dismiss();
				}
			}
		}

		/**
		 * getCount and getItem read the fragment's files list, so the ArrayAdapter's own storage
		 * is never filled. Rows show a folder or file icon and the bare name.
		 */
		class FileAdapter extends ArrayAdapter<File> 
		{
			public int getCount() {return files.size();}
			public File getItem(int index) {return files.get(index);} 
			public FileAdapter(Context context, int resource) {super(context, resource);}

			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View row = convertView;
				if (row == null) 
				{
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.pickerline, parent, false);
				}

				File Item = getItem(position);
				ImageView Icon = (ImageView) row.findViewById(R.id.image);
				TextView t1 = (TextView)row.findViewById(R.id.text1);

				if (Icon != null)
				{
					if (Item.isDirectory())
					{
						Icon.setImageResource(R.drawable.folder);
					}
					else
					{
						Icon.setImageResource(R.drawable.file);
					}
				}

				if (t1 != null)
				{
					t1.setText(Item.getName());
					t1.setTextColor(Color.BLACK);
				}

				return row;
			}
		}
	}
	
	public static abstract class PickFileCompleted {public abstract void Done(File f);}		//PickFile
	/**
	 * Done receives the chosen position, or -1 when the list is dismissed with back or cancelled.
	 */
	public static abstract class PickCompleted {public abstract void Done(int index);}		//PickQuestion / PickFile

	/**
	 * A list dialog over PickQuestionItem rows. It reports the tapped position, or -1 on back or
	 * cancel, and then dismisses itself.
	 */
	public static class PickItemFragment extends DialogFragment implements AdapterView.OnItemClickListener
	{
		ListView listView = null;
		Dialog dialog = null;
		Activity act = null;
		String titl = "";
		boolean Canc = false;
		PickCompleted callback = null;
		ArrayList<PickQuestionItem> items = null;
		ItemAdapter adapter = null;

		/** Used by the framework when it makes the screen again; it has no caller to answer, so it closes. */
		public PickItemFragment() {}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			if (callback == null)
			{
				// An instance rebuilt without a callback is closed before it can show a dialog
				// that has no one to report to.
				setShowsDialog(false);
				dismiss();
			}
		}

		public PickItemFragment(Activity a, PickCompleted ppp, String tit, ArrayList<PickQuestionItem> str, int[] ResStrings, int[] ResDrw)
		{
			Set(a,ppp,tit,str,ResStrings,ResDrw,false);
		}

		public PickItemFragment(Activity a, PickCompleted ppp, String tit, ArrayList<PickQuestionItem> str, int[] ResStrings, int[] ResDrw,boolean CC)
		{
			Set(a,ppp,tit,str,ResStrings,ResDrw,CC);
		}

		/**
		 * When str is null and ResStrings is given, rows are built from those string resources,
		 * taking icons from ResDrw at the same index; ResDrw must then be at least as long as
		 * ResStrings. C decides whether taps outside can cancel.
		 */
		public void Set(Activity a, PickCompleted ppp, String tit, ArrayList<PickQuestionItem> str, int[] ResStrings, int[] ResDrw,boolean C)
		{
			Canc = C;
			titl = tit;
			act = a;
			callback = ppp;
			items = str;

			if ((str == null) && (ResStrings != null))
			{
				items = new ArrayList<PickQuestionItem>(0);
				for (int i=0;i<ResStrings.length;i++)
				{
					PickQuestionItem pqi = new PickQuestionItem();
					pqi.s = a.getString(ResStrings[i]);
					if (ResDrw != null) pqi.res = ResDrw[i];
					items.add(pqi);
				}
			}
		}

		public void onCancel(DialogInterface dialog) {callback.Done(-1);}

		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			dialog = new Dialog(act);
			dialog.setContentView(R.layout.pickerlist);

			ViewGroup vg = (ViewGroup)dialog.findViewById(R.id.layout);
			if (vg != null)
			{
				vg.setBackgroundColor(Color.WHITE);
			}

			listView = (ListView)dialog.findViewById(R.id.list);
			listView.setOnItemClickListener(this);
			listView.setFastScrollEnabled(true);

			adapter = new ItemAdapter(act,0);
			listView.setAdapter(adapter);
			setCancelable(Canc);

			dialog.setTitle(titl);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					int action = event.getAction();

					if (keyCode == KeyEvent.KEYCODE_BACK) 
					{
						if (action == KeyEvent.ACTION_DOWN) 
						{
							// Back always reports -1 and closes, whatever setCancelable was given.
							callback.Done(-1);
							dialog.dismiss();
							return true;
						}
					}
					// Other keys are not consumed and go on to the dialog.
					return false;
				}
			});

			return dialog;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			callback.Done(position);
			dialog.dismiss();
		}

		/**
		 * A row with res 0 and a drawable shows that drawable unchanged; otherwise the resource
		 * icon is shown inverted by colorFilter_Negative. res 0 with no drawable leaves the icon
		 * empty.
		 */
		class ItemAdapter extends ArrayAdapter<PickQuestionItem>
		{
			public int getCount() {return items.size();}
			public PickQuestionItem getItem(int index) {return items.get(index);} 
			public ItemAdapter(Context context, int resource) {super(context, resource);}

			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View row = convertView;
				if (row == null) 
				{
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.pickerline, parent, false);
				}

				PickQuestionItem Item = getItem(position);
				ImageView Icon = (ImageView) row.findViewById(R.id.image);
				TextView t1 = (TextView)row.findViewById(R.id.text1);

				if (Icon != null)
				{
					if ((Item.res == 0) && (Item.drw != null))
					{
						Icon.setImageDrawable(Item.drw);
					}
					else
					{
						Icon.setImageResource(Item.res);
						Icon.setColorFilter(Func.colorFilter_Negative);
					}
				}
				
				if (t1 != null)
				{
					t1.setText(Item.s);
					t1.setTextColor(Item.fgc);
				}

				return row;
			}
		}
	}	//PickItem/PickList/PickQuestion

	/**
	 * ct is stored for the callback's own use. OnAnswer receives the Alert's text field contents,
	 * or null when the dialog had none.
	 */
	public static abstract class AlertResponse
	{
		public Context ct;
		public AlertResponse(Context xt) {ct = xt;}
		public abstract void OnAnswer(String s);
	}

	/**
	 * A string with a hit area, a CGRect that InRect can test against touch points.
	 */
	public static class AUTOCOMPLETEITEM
	{
		CGRect hit = new CGRect(); 
		String str = new String(); 

		public AUTOCOMPLETEITEM()
		{
			hit.origin.x = 0.0f;
			hit.origin.y = 0.0f;
			hit.size.width = 0.0f;
			hit.size.height = 0.0f;
		}
	}
	/**
	 * Layered sockets come from a TLS SSLContext set up with the default key and trust managers,
	 * since init gets nulls. The truststore argument goes only to the superclass. After creation,
	 * the superclass's hostname verifier checks the host on layered SSL sockets; the no-argument
	 * createSocket returns an unconnected socket without that check.
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory 
	{
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,KeyStoreException, UnrecoverableKeyException
		{
			super(truststore);
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException, UnknownHostException
		{
			Socket s = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			if (s instanceof SSLSocket) getHostnameVerifier().verify(host, (SSLSocket)s);
			return s;
		}
		@Override
		public Socket createSocket() throws IOException	{return sslContext.getSocketFactory().createSocket();}
	}
}
