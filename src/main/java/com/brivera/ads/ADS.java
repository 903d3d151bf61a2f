/*
 * Wraps several ad network SDKs behind one facade, so an app can switch networks by changing the
 * TYPE passed to the constructor. Callers run the Init method for the chosen network first; it
 * creates the SDK handle kept in a field. AddBanner, ShowInterstitial and ShowSplash then branch
 * on that fixed type to private per-network helpers, and a helper that checks its handle returns
 * false when it is still null. Most helpers attach an SDK listener that forwards events to the
 * ADSNotification given at construction, tagged with network and ad kind. The lifecycle methods
 * forward Activity callbacks to the Mobvista handle only.
 */
package com.brivera.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.appnext.b4a.AppnextLib;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.mobvista.cloud.sdk.MobvistaAd;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import java.util.Map;

/**
 * One instance has handle fields for every network, but the dispatch methods reach only the
 * helpers for ty; Init methods fill their own field whatever ty is.
 */
public class ADS {

	/**
	 * ADMOB, APPODEAL and APPNEXT have no branch in AddBanner, ShowInterstitial or ShowSplash, so
	 * for them those calls return null or false, as they do for NONE.
	 */
	public enum TYPE { NONE, ADMOB, AMAZON, MOBILECORE, APPODEAL, STARTAPP, INMOBI, MOBVISTA, APPNEXT, MOBFOX }
	/**
	 * Tags each notification with the ad kind; a Mobvista splash is reported with INTERSTITIAL,
	 * because ShowInterstitialMV uses that tag for both modes.
	 */
	public enum ADTYPE { BANNER, INTERSTITIAL, SPLASH } 
	
	/**
	 * Every listener calls this notifier without a null check, so it must be non-null before any
	 * SDK event arrives.
	 */
	ADSNotification n = null;
	/**
	 * Set only in the constructor in this class, so one instance serves one network for its whole
	 * life.
	 */
	TYPE ty = TYPE.NONE;
	/**
	 * Filled by InitInMobi and used by AddIBBanner as placement and app id, so InitInMobi must run
	 * before AddBanner for INMOBI.
	 */
	String InMobiId = "";
	
	MobvistaAd mMobvistaAd = null;
	InterstitialAd iamazon = null;
	
	StartAppAd startAppAd = null;		// Startapp
	
	AdManager mManager = null;			// Mobfox
	/**
	 * Stored by InitMobFox; AddMFBanner builds every banner with it, so an empty value means
	 * InitMobFox was not called first.
	 */
	String mfID = "";

	AppnextLib appn = null;				// AppNext
	IMInterstitial interstitial = null; // INMOBI
	
	/**
	 * Handle returned by AddBanner; fields can be null, e.g. the MOBILECORE path sets only a, and
	 * vg is null when no layout was passed.
	 */
	public static class BANNERINFO
	{
		public View 		 v  = null;		// Stored Banner object
		public ViewGroup    vg  = null;		// Stored Layout attached to
		public Activity 	 a  = null;		// Activity Banner shown at
	}
	
	public static interface ADSNotification
	{
		public void AdFailed(TYPE t, ADTYPE a);
		public void AdShown(TYPE t, ADTYPE a);
		public void AdHidden(TYPE t, ADTYPE a);
		public void AdLoaded(TYPE t, ADTYPE a);
		public void AdClicked(TYPE t, ADTYPE a, View banner);
	}
	
    /**
     * Only stores the type and notifier; no SDK is touched until an Init method runs.
     */
    public ADS(TYPE t, ADSNotification an)
    {
    	ty = t;
    	n = an;
    }
    
    /**
     * Any exception during registration or interstitial creation is printed and turned into false;
     * if creation failed, iamazon stays null and ShowInterstitialAmazon returns false.
     */
    public boolean InitAmazon(Activity act, String a, boolean Test)
    {
    	boolean ret = true;
    	try
    	{
	    	AdRegistration.setAppKey(a);
	    	AdRegistration.enableTesting(Test);
	    	iamazon = new InterstitialAd(act);
    	} catch (Exception e)
    	{
    		e.printStackTrace();
        	ret = false;
        }
    	return ret;
    }
    
    /**
     * A view already found under ID is reused and not added to the layout again; otherwise a new
     * AdLayout is made, and with Up it is inserted at index 0, so it becomes the first child.
     */
    private BANNERINFO AddAmazonBanner(final Activity act, ViewGroup layout, int ID, boolean Up)
    {
    	BANNERINFO b = new BANNERINFO();
    	b.vg = layout;
	    AdLayout adView = (AdLayout)act.findViewById(ID);
	    if (adView == null)
	    {
		    adView = new AdLayout(act);
		    adView.setId(ID);
		    if (layout != null)
		    {
			    if (Up)
			    	layout.addView(adView, 0);
			    else
			    	layout.addView(adView);
		    }
	    }
	    
	    // The listener is replaced on each call; expand and collapse are reported as shown and
	    // hidden, and dismiss is reported as hidden too.
	    adView.setListener(new AdListener() 
	    {
	        @Override
	        public void onAdLoaded(Ad ad, AdProperties adProperties) {
		        n.AdLoaded(TYPE.AMAZON, ADTYPE.BANNER);
	        }

	        @Override
	        public void onAdFailedToLoad(Ad ad, AdError adError) {
	            n.AdFailed(TYPE.AMAZON, ADTYPE.BANNER);
	        }

	        @Override
	        public void onAdExpanded(Ad ad) {
	            n.AdShown(TYPE.AMAZON, ADTYPE.BANNER);
	        }

	        @Override
	        public void onAdCollapsed(Ad ad) {
	            n.AdHidden(TYPE.AMAZON, ADTYPE.BANNER);
	        }
	        @Override
	        public void onAdDismissed(Ad ad) {
	            n.AdHidden(TYPE.AMAZON, ADTYPE.BANNER);
	        }
	    });
	    
	    // Requests an ad on every call, including when an existing view was reused.
	    adView.loadAd();
	    
	    b.a = act;
	    b.v = adView;
	    return b;
    }
    
    /**
     * True means the load and show were issued, not that an ad appeared; the outcome comes later
     * through the listener, with a load failure reported as AdFailed.
     */
    private boolean ShowInterstitialAmazon(final Activity act)
    {
        if (iamazon == null)
            return false;
        iamazon.setListener(new AdListener() 
 	    {
 	        @Override
 	        public void onAdLoaded(Ad ad, AdProperties adProperties) {
 		        n.AdLoaded(TYPE.AMAZON, ADTYPE.INTERSTITIAL);
 	        }

 	        @Override
 	        public void onAdFailedToLoad(Ad ad, AdError adError) {
 	        	n.AdFailed(TYPE.AMAZON, ADTYPE.INTERSTITIAL);
 	        }

 	        @Override
 	        public void onAdExpanded(Ad ad) {
 	          	n.AdShown(TYPE.AMAZON, ADTYPE.INTERSTITIAL);
 	        }

 	        @Override
 	        public void onAdCollapsed(Ad ad) {
 	           n.AdHidden(TYPE.AMAZON, ADTYPE.INTERSTITIAL);
 	        }
 	        @Override
 	        public void onAdDismissed(Ad ad) {
 	            n.AdHidden(TYPE.AMAZON, ADTYPE.INTERSTITIAL);
 	        }
 	    });
        
        iamazon.loadAd();
        iamazon.showAd();
        return true;
    }

    
    /**
     * Both SDK init and StartAppAd creation sit in one try, so a failure leaves startAppAd null
     * and the show helpers return false.
     */
    public boolean InitStartAPP(final Activity act, String devid, String appid, boolean ShowReturnAd)
    {
        try
        {
        	StartAppSDK.init(act, devid, appid, ShowReturnAd);
        	startAppAd = new StartAppAd(act);
        } catch (Exception e)
        {
        	e.printStackTrace();
        	return false;
        }
    	return true;
    }
    
    /**
     * loadAd runs after showAd, so each call displays whatever was fetched earlier and starts
     * fetching for a later call; a show that cannot happen is reported as AdFailed.
     */
    private boolean ShowInterstitialStartApp(final Activity act)
    {
        if (startAppAd == null)
            return false;
        
        startAppAd.showAd( new AdDisplayListener() 
        {
            @Override
            public void adHidden(com.startapp.android.publish.Ad ad)        {n.AdHidden(TYPE.STARTAPP, ADTYPE.INTERSTITIAL);}
            @Override
            public void adDisplayed(com.startapp.android.publish.Ad ad)    {n.AdShown(TYPE.STARTAPP, ADTYPE.INTERSTITIAL);};
            @Override
            public void adClicked(com.startapp.android.publish.Ad ad)    {n.AdClicked(TYPE.STARTAPP, ADTYPE.INTERSTITIAL, null);}
            @Override
            public void adNotDisplayed(com.startapp.android.publish.Ad ad)    {n.AdFailed(TYPE.STARTAPP, ADTYPE.INTERSTITIAL); }
        });
        startAppAd.loadAd();
        return true;
    }
    
    /**
     * startAppAd is only a gate that proves InitStartAPP ran; the splash itself is shown through
     * the static SDK call.
     */
    private boolean ShowStartAppSplash(final Activity act, Bundle savedInstanceState)
    {
        if (startAppAd == null)
            return false;
        StartAppAd.showSplash(act, savedInstanceState);
        return true;
    }
    
    /**
     * Same lookup-or-create and insertion rules as AddAmazonBanner; no load call is made here.
     */
    private BANNERINFO AddStartAppBanner(Activity act, ViewGroup layout, int ID, boolean Up)
    {
    	
    	BANNERINFO b = new BANNERINFO();
    	b.vg = layout;
	    Banner adView = (Banner)act.findViewById(ID);
	    if (adView == null)
	    {
		    adView = new Banner(act);
		    adView.setId(ID);
		    if (layout != null)
		    {
			    if (Up)
			    	layout.addView(adView, 0);
			    else
			    	layout.addView(adView);
		    }
	    }
	    
	    adView.setBannerListener(new BannerListener() 			// From startapp.Banner
	    {
	        // Left empty, so this network's banners never send AdLoaded, only failures and clicks.
	        @Override
	        public void onReceiveAd(View arg0) {
	        }

	        @Override
	        public void onFailedToReceiveAd(View arg0) {
	            n.AdFailed(TYPE.STARTAPP, ADTYPE.BANNER);
	        }

	        @Override
	        public void onClick(View arg0) 
	        {
	            // The clicked view is passed on so the receiver can tell which banner was pressed.
	            n.AdClicked(TYPE.STARTAPP, ADTYPE.BANNER, arg0);
	        }
	     });
	    b.a = act;
	    b.v = adView;
	    return b;
    }
    
    /**
     * Unlike the other Init methods this has no try, so an SDK exception propagates to the caller;
     * it returns true otherwise.
     */
    public boolean InitMobFox(Activity act, String id)
    {
        mfID = new String(id);
        mManager = new AdManager(act, "http://my.mobfox.com/request.php", id, true);
        mManager.setListener(new com.adsdk.sdk.AdListener() {

            public void noAdFound() {
                n.AdFailed(TYPE.MOBFOX, ADTYPE.INTERSTITIAL);
            }

            public void adLoadSucceeded(final com.adsdk.sdk.Ad ad) {
                        n.AdLoaded(TYPE.MOBFOX, ADTYPE.INTERSTITIAL);
            }

            public void adShown(final com.adsdk.sdk.Ad ad,
                    final boolean fullscreen) {
                        n.AdShown(TYPE.MOBFOX, ADTYPE.INTERSTITIAL);
            }

            public void adClosed(final com.adsdk.sdk.Ad ad,
                    final boolean completed) {
                        n.AdHidden(TYPE.MOBFOX, ADTYPE.INTERSTITIAL);
            }

            public void adClicked() {
                    n.AdClicked(TYPE.MOBFOX, ADTYPE.INTERSTITIAL, null);
                }
            });
        // Fetches the first interstitial right away, so the first ShowInterstitialMF has one to
        // display.
        mManager.requestAd();
        return true;
    }
    
    public boolean InitMobVista(Activity act, String GameID, String APIKey)
    {
        try {
            mMobvistaAd = new MobvistaAd(act, GameID, APIKey);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    public boolean InitAppNext(Activity act, String placeID, String appID)
    {
        try {
	        appn = new AppnextLib();
	        // Passes null as the first argument; exceptions from these calls are printed and
	        // turned into false.
	        appn.Initialize(null, placeID);
	        appn.setAppID(appID);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Registers interstitial and stickeez units, among others, which ShowInterstitialMC and
     * AddMCBanner later use; any exception yields false.
     */
    public boolean InitMobileCore(Activity act, String appKey)
    {
        try
        {
	        MobileCore.init(act,
	                appKey,
	                MobileCore.LOG_TYPE.PRODUCTION,
	                MobileCore.AD_UNITS.INTERSTITIAL,
	                MobileCore.AD_UNITS.DIRECT_TO_MARKET,
	                MobileCore.AD_UNITS.STICKEEZ,
	                MobileCore.AD_UNITS.NATIVE_ADS			);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * The id is stored before initialising so banners can reuse it; the interstitial starts
     * loading at once so ShowInterstitialIB can show one on its first call.
     */
    public boolean InitInMobi(Activity act, String Pid)
    {
        try {
            InMobiId = new String(Pid);
            InMobi.initialize(act, Pid);
            InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
            
            interstitial = new IMInterstitial(act, Pid);
            interstitial.setAppId(Pid);
            interstitial.loadInterstitial();
            
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Call each of these lifecycle methods from the matching Activity callback; each does nothing
     * until InitMobVista has succeeded.
     */
    public void OnResume()
    {
        if (mMobvistaAd != null)
        	mMobvistaAd.onResume();
    }
    
    public void OnStop()
    {
        if (mMobvistaAd != null)
        	mMobvistaAd.onStop();
    }
    
    public void OnDestroy()
    {
        if (mMobvistaAd != null)
             mMobvistaAd.onDestory();
    }
    
    public void OnStart()
    {
        if (mMobvistaAd != null)
             mMobvistaAd.onStart();
    }
    
    public void OnPause()
    {
        if (mMobvistaAd != null)
             mMobvistaAd.onPause();
    }
    
    /**
     * Exceptions from any helper are printed and turned into null, the same result as a type with
     * no branch; MOBILECORE ignores layout, ID and Up and uses stickee position 1.
     */
    public BANNERINFO AddBanner(Activity act, ViewGroup layout, int ID, boolean Up)
    {
    	try
    	{
	        if (ty == TYPE.STARTAPP)
	        	return AddStartAppBanner( act,  layout,  ID,  Up);
	        else if (ty == TYPE.AMAZON)
	        	return AddAmazonBanner( act,  layout,  ID,  Up);
	        else if (ty == TYPE.MOBILECORE)
	        	return AddMCBanner(act, 1);
	        else if (ty == TYPE.INMOBI)
	        	return AddIBBanner(act, layout, ID, Up);
	        else if (ty == TYPE.MOBVISTA)
	        	return AddMVBanner(act, layout, ID, Up);
	        else if (ty == TYPE.MOBFOX)
	        	return AddMFBanner(act, layout, ID, Up);
	        		
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    	}
        return null;
    }
    
    /**
     * Returns false for unsupported types and when a helper throws, since the exception skips the
     * assignment and result keeps false.
     */
    public boolean ShowInterstitial(Activity act)
    {
        boolean result = false;
    	try
    	{    
	        if (ty == TYPE.STARTAPP)
	        	result = ShowInterstitialStartApp(act);
	        else if (ty == TYPE.AMAZON)
	        	result = ShowInterstitialAmazon(act);
	        else if (ty == TYPE.MOBILECORE)
	        	result = ShowInterstitialMC(act);
	        else if (ty == TYPE.INMOBI)
	        	result = ShowInterstitialIB(act);
	        else if (ty == TYPE.MOBVISTA)
	        	result = ShowInterstitialMV(act, false);
	        else if (ty == TYPE.MOBFOX)
	        	result = ShowInterstitialMF(act);

	       return result;
        } catch (Exception e)
    	{
    		e.printStackTrace();
    	}
        return result;
    }
    
    
    /**
     * Only STARTAPP and MOBVISTA have a splash; MOBVISTA reuses the interstitial helper with the
     * splash flag set.
     */
    public boolean ShowSplash(Activity act, Bundle savedInstanceState)
    {
        try
        {
	        if (ty == TYPE.STARTAPP)
	        	return ShowStartAppSplash(act, savedInstanceState);
	        else if (ty == TYPE.MOBVISTA)
	        	return ShowInterstitialMV(act, true);
        } catch (Exception e)
    	{
    		e.printStackTrace();
    	}
        return false;
    }
    
    
    /**
     * Picks the largest banner slot whose dp size, scaled by density, fits the screen in pixels;
     * used by AddIBBanner as the banner size.
     */
    public static Integer getOptimalSlotSize(Activity ctxt)
    {
    	    Display display = ((WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	    
    	    DisplayMetrics displayMetrics = new DisplayMetrics();
    	    display.getMetrics(displayMetrics);
    	    
    	    // density is the dp-to-pixel scale factor, so dp sizes times it give pixels.
    	    double dpi = displayMetrics.density;

    	    // widthPixels and heightPixels follow the current orientation, so the chosen slot can
    	    // differ between portrait and landscape.
    	    double width = displayMetrics.widthPixels;
    	    double height = displayMetrics.heightPixels;

    	    
    	    // InMobi slot id, then banner width and height in DPs (to be multiplied by density)
    	    int[][] maparray = new int[][] {
    	    	{ 11,  728, 90},
    	    	{ 12,  468, 60},
    	    	{ 15,  320, 50}
    	    };

    	    // Example: at density 2.0 on 1080x1920, 728*2=1456 exceeds 1080, then 468*2=936 fits
    	    // with 60*2=120, so 12 is returned; 15 stays when nothing fits.
    	    Integer slotSize = 15;     // Default
    	    // Rows run from largest to smallest and the loop breaks at the first fit, so the order
    	    // of maparray decides priority.
    	    for (int i = 0; i < maparray.length; i ++)
    	    {
    	    	if ((maparray[i][1] * dpi) <= width && (maparray[i][2] * dpi) <= height)
    	    	{
    	    		slotSize = maparray[i][0];
    	    		break;
    	    	}
    	    }
    	    return slotSize;
    	
    }
    
    /**
     * Shows the ad requested earlier, then requests the next one, the same prefetch order
     * InitMobFox starts.
     */
    private boolean ShowInterstitialMF(final Activity act)
    {
        if (mManager == null)
            return false;
        mManager.showAd();
        mManager.requestAd();
        return true;
    }
    
    /**
     * Nothing is shown here; the listener shows the ad once it loads, using the "splash" or
     * "interstitial" placement string chosen by Flash, and every event is tagged INTERSTITIAL.
     */
    private boolean ShowInterstitialMV(final Activity act, final boolean Flash)
    {
        if (mMobvistaAd == null)
            return false;
        mMobvistaAd.loadAd(act, new com.mobvista.cloud.sdk.AdListener() 
        {
            @Override
            public void onAdLoaded() {
                if (Flash)
                    mMobvistaAd.showAd("splash");
                else
                    mMobvistaAd.showAd("interstitial");
                n.AdLoaded(TYPE.MOBVISTA, ADTYPE.INTERSTITIAL);
            };
            @Override
            public void onAdFailToLoad() {
                n.AdFailed(TYPE.MOBVISTA, ADTYPE.INTERSTITIAL);
            }
            @Override
            public void onAdShow() {
                n.AdShown(TYPE.MOBVISTA, ADTYPE.INTERSTITIAL);
            }
            @Override
            public void onAdClick() {
                n.AdClicked(TYPE.MOBVISTA, ADTYPE.INTERSTITIAL, null);
            }
            @Override
            public void onAdClose() {
                n.AdHidden(TYPE.MOBVISTA, ADTYPE.INTERSTITIAL);
            }
        });
        return true;
    }
    
    /**
     * Has no null or init check and returns true once the show call returns; the only event
     * forwarded is the confirmation, reported as AdHidden.
     */
    private boolean ShowInterstitialMC(final Activity act)
    {
        CallbackResponse callbackResponse = new CallbackResponse()
        {
            @Override
            public void onConfirmation(CallbackResponse.TYPE type) {
                n.AdHidden(ADS.TYPE.MOBILECORE, ADTYPE.INTERSTITIAL);
            }
        };
        MobileCore.showInterstitial(act, callbackResponse);
        return true;
    }
    
    /**
     * Shows the interstitial loaded earlier, then loads the next one, so ads are prefetched one
     * call ahead; leaving the app is ignored.
     */
    private boolean ShowInterstitialIB(final Activity act)
    {
        if (interstitial == null)
            return false;
        interstitial.setIMInterstitialListener(new IMInterstitialListener()
        {
            @Override
            public void onInterstitialFailed(
                IMInterstitial arg0, IMErrorCode arg1) {
                n.AdFailed(TYPE.INMOBI, ADTYPE.INTERSTITIAL);
            }
            @Override
            public void onInterstitialLoaded(IMInterstitial arg0) {
                n.AdLoaded(TYPE.INMOBI, ADTYPE.INTERSTITIAL);
            }
            @Override
            public void onShowInterstitialScreen(IMInterstitial arg0) {
                n.AdShown(TYPE.INMOBI, ADTYPE.INTERSTITIAL);
            }
            @Override
            public void onDismissInterstitialScreen(IMInterstitial arg0) {
                n.AdHidden(TYPE.INMOBI, ADTYPE.INTERSTITIAL);
            }
            @Override
            public void onInterstitialInteraction(IMInterstitial arg0,
                    Map<String, String> arg1) {
                        n.AdClicked(TYPE.INMOBI, ADTYPE.INTERSTITIAL, null);
            }
            @Override
            public void onLeaveApplication(IMInterstitial arg0) {
            }
        });
        interstitial.show();
        interstitial.loadInterstitial();
        return true;
    }
    
    /**
     * position indexes EStickeezPosition by ordinal, so it must be within that enum's range; no
     * view is created here, so only a is set.
     */
    private BANNERINFO AddMCBanner(final Activity act, int position)
    {
        MobileCore.setStickeezPosition(MobileCore.EStickeezPosition.values()[position]);
        MobileCore.showStickee(act);
        BANNERINFO b = new BANNERINFO();
        b.a = act;
	    return b;
    }
    
    /**
     * Unlike the other banner helpers this makes a new AdView on every call without looking up ID,
     * so each call with a layout adds another view.
     */
    private BANNERINFO AddMFBanner(final Activity act, ViewGroup layout, int ID, boolean Up)
    {
        BANNERINFO b = new BANNERINFO();
        b.vg = layout;
        b.a = act;
        final AdView mAdView = new AdView(act, "http://my.mobfox.com/request.php",mfID, true, true);
        mAdView.setAdspaceStrict(false);
        mAdView.setAdListener(new com.adsdk.sdk.AdListener() {

            public void noAdFound() {
                    n.AdFailed(TYPE.MOBFOX, ADTYPE.BANNER);
            }

            public void adLoadSucceeded(final com.adsdk.sdk.Ad ad) {
                n.AdLoaded(TYPE.MOBFOX, ADTYPE.BANNER);
            }

            public void adShown(final com.adsdk.sdk.Ad ad,
                    final boolean fullscreen) {
                n.AdShown(TYPE.MOBFOX, ADTYPE.BANNER);
            }

            public void adClosed(final com.adsdk.sdk.Ad ad,
                    final boolean completed) {
                n.AdHidden(TYPE.MOBFOX, ADTYPE.BANNER);
            }

            public void adClicked() {
                // Passes the final mAdView captured above, so the receiver gets the banner that
                // was clicked.
                n.AdClicked(TYPE.MOBFOX, ADTYPE.BANNER, mAdView);
            }
        });
        mAdView.setId(ID);
        if (layout != null)
        {
            if (Up)
                layout.addView(mAdView, 0);
            else
            	layout.addView(mAdView);
        }
        b.v = mAdView;
        return b;
    }
    
    /**
     * A view found under ID is reused without attaching a listener; otherwise the banner comes
     * from mMobvistaAd, so InitMobVista must run first, or AddBanner catches the exception and
     * returns null.
     */
    private BANNERINFO AddMVBanner(final Activity act, ViewGroup layout, int ID, boolean Up)
    {
        View banner = act.findViewById(ID);
        if (banner == null)
        
            banner = mMobvistaAd.getBannerAdView(act, new com.mobvista.cloud.sdk.AdListener()
            {
                @Override
                public void onAdLoaded() {
                    // Each event also shows a Toast on act besides notifying n.
                    Toast.makeText(act, "Loaded", Toast.LENGTH_LONG).show();
                    n.AdLoaded(TYPE.MOBVISTA, ADTYPE.BANNER);
                }
                @Override
                public void onAdFailToLoad() {
                    Toast.makeText(act, "failed", Toast.LENGTH_LONG).show();
                    n.AdFailed(TYPE.MOBVISTA, ADTYPE.BANNER);
                }
                @Override
                public void onAdShow() {
                    Toast.makeText(act, "Shown", Toast.LENGTH_LONG).show();
                    n.AdShown(TYPE.MOBVISTA, ADTYPE.BANNER);
                }
                @Override
                public void onAdClick() {
                    Toast.makeText(act, "Clicked", Toast.LENGTH_LONG).show();
                    n.AdClicked(TYPE.MOBVISTA, ADTYPE.BANNER, null);
                }
                @Override
                public void onAdClose() {
                	n.AdHidden(TYPE.MOBVISTA, ADTYPE.BANNER);
                    Toast.makeText(act, "close", Toast.LENGTH_LONG).show();
                }
        });
        
        // The SDK may give no view, in which case nothing is added and null is returned as from an
        // unsupported type.
        if (banner == null)
            return null;
        
	    banner.setId(ID);
	    if (layout != null)
	    {
		    if (Up)
		    	layout.addView(banner, 0);
		    else
		    	layout.addView(banner);
	    }
	    BANNERINFO b = new BANNERINFO();
	    b.a = act;
	    b.vg = layout;
	    b.v = banner;
	    return b;
    }
    
    /**
     * A view found under ID is reused; a new one gets its size from getOptimalSlotSize and
     * InMobiId as its ids, then follows the same insertion rules as the other banners.
     */
    private BANNERINFO AddIBBanner(final Activity act, ViewGroup layout, int ID, boolean Up)
    {
    	IMBanner adView = (IMBanner)act.findViewById(ID);
	    if (adView == null)
	    {
	    	adView  = new IMBanner(act, InMobiId, getOptimalSlotSize( act).intValue());
		    adView.setId(ID);
		    adView.setAppId(InMobiId);
		    if (layout != null)
		    {
			    if (Up)
			    	layout.addView(adView, 0);
			    else
			    	layout.addView(adView);
		    }
	    }
	    // The listener is replaced on each call; a banner interaction is reported as a click
	    // carrying the banner view.
	    adView.setIMBannerListener(new IMBannerListener()
	    {
			@Override
			public void onBannerRequestFailed(IMBanner arg0, IMErrorCode arg1) 
			{
				n.AdFailed(TYPE.INMOBI, ADTYPE.BANNER);
			}

			@Override
			public void onBannerRequestSucceeded(IMBanner arg0) 
			{
				n.AdLoaded(TYPE.INMOBI, ADTYPE.BANNER);
			}
	
			@Override
			public void onBannerInteraction(IMBanner arg0, Map<String, String> arg1) 
			{
				n.AdClicked(TYPE.INMOBI, ADTYPE.BANNER, arg0);
			}


			@Override
			public void onShowBannerScreen(IMBanner arg0) 
			{
				n.AdShown(TYPE.INMOBI, ADTYPE.BANNER);
			}

			@Override
			public void onDismissBannerScreen(IMBanner arg0) 
			{
				n.AdHidden(TYPE.INMOBI, ADTYPE.BANNER);
			}

			@Override
			public void onLeaveApplication(IMBanner arg0) 
			{	
			}
	    });
	    
	    BANNERINFO b = new BANNERINFO();
	    b.a = act;
	    b.v = adView;
	    b.vg = layout;
	    // Sets a refresh interval of 30 before the first load, then requests a banner on every
	    // call, including for a reused view.
	    adView.setRefreshInterval(30);
	    adView.loadBanner();
	    return b;
    }
    
  
}
