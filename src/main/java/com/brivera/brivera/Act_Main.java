/*
 * Runs the start screen. onCreate loads settings, servers and scripts before the layout, then
 * either asks for a rating or offers the newer app, starts ad detection on a thread and binds the
 * UPnP service through the shared serviceConnection. The options menu, the menu key and the main
 * button all lead to the same five screens. onDestroy tears UPnP down and may exit the process
 * when a setting asked for a restart.
 */
package com.brivera.brivera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.Device;

public class Act_Main extends ActionBarActivity
{
	public static Activity ct=null;
	public static boolean Tirc3=false;
	public static boolean NewInterface=true;
	public static boolean AdsActive=true;
	public static AndroidUpnpService upnpService=null;
	/**
	 * One static connection object, so the same instance must be passed to both bindService and
	 * unbindService.
	 */
	public static ServiceConnection serviceConnection = new ServiceConnection()
	{
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            upnpService = (AndroidUpnpService)service;
            // Devices already in the registry are replayed to the listener before it is
            // registered, so those found before binding are not missed; the search then looks for
            // more.
            for(Device<?, ?, ?> device: upnpService.getRegistry().getDevices())
            	registryListener.deviceAdded(device);
            upnpService.getRegistry().addListener(registryListener);
            upnpService.getControlPoint().search();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            upnpService = null;
        }
    };
	public static BrowseRegistryListener registryListener=new BrowseRegistryListener();

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getMenuInflater().inflate(R.menu.menumain, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int p=item.getItemId();
		if(p==R.id.mm_connect)
			Func.Start(this,Servers.class);
		if(p==R.id.mm_files)
			Func.Start(this,Files.class);
		if(p==R.id.mm_scripts)
			Func.Start(this,Scripts.class);
		if(p==R.id.mm_settings)
			Func.Start(this,Act_Settings.class);
		if(p==R.id.mm_help)
			Func.Start(this,Help.class);
	    return(true);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	ct=this;
    	setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
    	AdsActive=true;
        // Settings are loaded first, then the theme table and the server and script lists, all
        // before super.onCreate and the layout.
        Settings.Load(this);
        // The language comes from the settings, so it applies once they are loaded.
        Func.Localize(this);
        Func.FillThemes();
		Servers.LoadTheServers(this);
        Scripts.LoadTheScripts(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Tirc3 starts false, so unless it is changed elsewhere the newer-app alert is shown;
        // answering it opens the store page for the newer package and closes this screen.
        if(Tirc3==true)
        {
        	Func.AskRating(this);
        }else{
        	final String mm="BriveRa is released with a new interface! Download?";
        	Func.Alert(this,"BriveRa 3 released",mm,true,true,null,
    			new Func.AlertResponse(this)
    			{
    				@Override
    				public void OnAnswer(String it)
    				{
		        		final Intent goToMarket=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.brivera.brivera3"));
		        		Act_Main.this.startActivity(goToMarket);
		        		Act_Main.this.finish();
    				}
    		    },null);
        }
        Thread th=new Thread(new Func.DetectAdService(this));
    	th.start();
    	// In debug mode Chat.Connect is called at once with the argument 7.
    	if(Settings.InDebug==true)
    	{
    		Chat.Connect(this,7);
    	}
        try
        {
	    	// Bound on the application context, so onDestroy unbinds through that same context;
	    	// any failure is swallowed and upnpService then stays null.
	    	getApplicationContext().bindService(
            		new Intent(this,AndroidUpnpServiceImpl.class),serviceConnection,Context.BIND_AUTO_CREATE);
        }catch(Throwable ex){}
    }
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean rs=true;
		// Back and other keys keep default handling; the menu key opens the app's own menu and
		// reports the key as consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			rs=super.onKeyDown(keyCode,event);
		else if(keyCode==KeyEvent.KEYCODE_MENU)
		    	OnClickButton();
		else
			rs=super.onKeyDown(keyCode,event);
		return(rs);
	}
	
	/**
	 * Shows the five destinations as a picker fragment or as a popup over the content view, chosen
	 * by Tirc3; in both, positions 0 to 4 map to the same screens in the same order as the options
	 * menu.
	 */
	public void OnClickButton()
	{
        if(Tirc3==true)
        {
			final Activity main=this;
    		Func.PickItemFragment pif=new Func.PickItemFragment(this,
                  new Func.PickCompleted()
    		      {
    		    	  public void Done(int p)
    		    	  {
						if(p==0)
							Func.Start(main,Servers.class);
						if(p==1)
							Func.Start(main,Files.class);
						if(p==2)
							Func.Start(main,Scripts.class);
						if(p==3)
							Func.Start(main,Act_Settings.class);
						if(p==4)
							Func.Start(main,Help.class);
    		    	  }
    		      },"BriveRa",null,
    	          new int[]{
    	              R.string.connect,
    	              R.string.filemanager,
    	              R.string.scripts,
    	              R.string.settings,
    	              R.string.help
    	              },
    	          new int[]{
    	               R.drawable.ic_action_web_site,
    	               R.drawable.ic_action_save,
    	               R.drawable.ic_action_view_as_list,
    	               R.drawable.ic_action_settings,
    	               R.drawable.ic_action_help
    	               });
    		pif.show(getSupportFragmentManager(),"");
        }else{
            // Pairs of string and icon resources for each popup entry
            Func.Popup(this,
              getWindow().getDecorView().findViewById(android.R.id.content),
              new int[]{
                  R.string.connect,R.drawable.ic_action_web_site,
                  R.string.filemanager,R.drawable.ic_action_view_as_list,
                  R.string.scripts,R.drawable.ic_action_event,
                  R.string.settings,R.drawable.ic_action_settings,
                  R.string.help,R.drawable.ic_action_help},
              new Func.PopupResponse()
                 {
                     @Override
                     public void OnSelect(final Context t, int p)
                     {
                        if(p==0)
                       	  Func.Start(t,Servers.class);
                        if(p==1)
                       	  Func.Start(t,Files.class);
                        if(p==2)
                       	  Func.Start(t,Scripts.class);
                        if(p==3)
                       	  Func.Start(t,Act_Settings.class);
                        if(p==4)
                       	  Func.Start(t,Help.class);
                     }
                 });
        }
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The click listener is attached on every resume, and setting it again replaces the
		// earlier one.
		ImageButton act=(ImageButton)findViewById(R.id.bMain);
        act.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
            {
				OnClickButton();
            }
		});
	}

	@Override
	protected void onDestroy()
	{
		AdsActive=true;
		super.onDestroy();
        try
        {
	        // When the service is bound, Func.L113 is passed to Func.UPnPOff and cleared before
	        // the listener is removed and the UPnP stack is shut down.
	        if(upnpService!=null)
	        {
				if(Func.L113!=null)
					Func.UPnPOff(Func.L113);
				Func.L113=null;
				upnpService.getRegistry().removeListener(registryListener);
				upnpService.get().shutdown();
	        }
        	// Unbinding runs even when upnpService is null; if it throws, for example because
        	// nothing was bound, the error is swallowed.
        	getApplicationContext().unbindService(serviceConnection);
        }catch(Throwable ex){}
		upnpService=null;
		// RestartRequired is set by a language change in Act_Settings, and exiting makes the next
		// launch load the new language.
		if(Settings.RestartRequired==true)
			System.exit(0);
	}

} // Act_Main end
