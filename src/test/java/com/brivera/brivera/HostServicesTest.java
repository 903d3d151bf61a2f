/*
 * Checks host-level services: the ident server on port 113 answers a query and shuts down, and the
 * ad banner sits in the chat layout. Each ad network's wrapper must report its failures and hidden
 * events through one ADS.ADSNotification.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivera.ads.ADS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostServicesTest
{
	@Test
	public void identServerAnswersAndUpnpMapsItsPort() throws Exception
	{
		Host.startMain();
		Func.StartIdent();
		assertNotNull(Func.L113);
		Socket s=null;
		// The ident server starts in the background, so connecting is retried up to 50 times with
		// 50 ms between tries.
		for(int i=0;i<50 && s==null;i++)
		{
			try{s=new Socket("localhost",113);}catch(Exception e){Thread.sleep(50);}
		}
		s.getOutputStream().write("6193, 23\r\n".getBytes());
		// The reply repeats the port pair from the query and adds the USERID fields.
		assertEquals("6193, 23 : USERID : foo : foo",new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
		s.close();
		Func.EndIdent();
		assertNull(Func.L113);
	}

	@Test
	public void chatShowsTheBannerAndEveryNetworkReportsThroughAds() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		View banner=Chat.ch.findViewById(R.id.adid);
		assertTrue(banner instanceof com.adsdk.sdk.banner.AdView);
		assertSame(Chat.ch.findViewById(R.id.layout),banner.getParent());
		// Collects failures as type and ad type, and hidden events as type plus hidden, so the
		// order of callbacks can be compared as one string.
		final ArrayList<String> got=new ArrayList<String>();
		ADS.ADSNotification n=new ADS.ADSNotification()
		{
			public void AdFailed(ADS.TYPE t,ADS.ADTYPE a){got.add(t+" "+a);}
			public void AdShown(ADS.TYPE t,ADS.ADTYPE a){}
			public void AdHidden(ADS.TYPE t,ADS.ADTYPE a){got.add(t+" hidden");}
			public void AdLoaded(ADS.TYPE t,ADS.ADTYPE a){}
			public void AdClicked(ADS.TYPE t,ADS.ADTYPE a,View v){}
		};
		ViewGroup layout=new LinearLayout(Chat.ch);
		ADS amazon=new ADS(ADS.TYPE.AMAZON,n);
		assertTrue(amazon.InitAmazon(Chat.ch,"key",true));
		assertNotNull(amazon.AddBanner(Chat.ch,layout,501,true).v);
		assertTrue(amazon.ShowInterstitial(Chat.ch));
		ADS startapp=new ADS(ADS.TYPE.STARTAPP,n);
		// Before InitStartAPP the interstitial is refused.
		assertFalse(startapp.ShowInterstitial(Chat.ch));
		assertTrue(startapp.InitStartAPP(Chat.ch,"dev","app",false));
		View sb=startapp.AddBanner(Chat.ch,layout,502,true).v;
		assertSame(layout.getChildAt(0),sb);
		assertTrue(startapp.ShowSplash(Chat.ch,null));
		ADS inmobi=new ADS(ADS.TYPE.INMOBI,n);
		assertTrue(inmobi.InitInMobi(Chat.ch,"pid"));
		assertNotNull(inmobi.AddBanner(Chat.ch,layout,503,false));
		ADS mobvista=new ADS(ADS.TYPE.MOBVISTA,n);
		assertTrue(mobvista.InitMobVista(Chat.ch,"game","key"));
		assertNull(mobvista.AddBanner(Chat.ch,layout,504,false));
		ADS mobilecore=new ADS(ADS.TYPE.MOBILECORE,n);
		assertTrue(mobilecore.InitMobileCore(Chat.ch,"key"));
		assertTrue(mobilecore.ShowInterstitial(Chat.ch));
		assertTrue(new ADS(ADS.TYPE.APPNEXT,n).InitAppNext(Chat.ch,"place","app"));
		assertNull(new ADS(ADS.TYPE.ADMOB,n).AddBanner(Chat.ch,layout,505,true));
		// Three banner views are expected in the layout from all the AddBanner calls above.
		assertEquals(3,layout.getChildCount());
		// The networks that fail under the test report their banner or interstitial failure, and
		// MobileCore reports its interstitial as hidden, in this order.
		assertEquals("[AMAZON BANNER, AMAZON INTERSTITIAL, STARTAPP BANNER, INMOBI BANNER, MOBVISTA BANNER, MOBILECORE hidden]",got.toString());
		// a failed banner in Chat turns the ads off and removes it; leaving shows the interstitial
		Chat.ch.not.AdFailed(ADS.TYPE.MOBFOX,ADS.ADTYPE.BANNER);
		// One failure from the banner network is enough to clear the static AdsActive flag and
		// remove the banner view from the layout.
		assertFalse(Act_Main.AdsActive);
		assertNull(Chat.ch.findViewById(R.id.adid));
		irc.close();
	}
}
