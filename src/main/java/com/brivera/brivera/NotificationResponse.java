/*
 * Handles notification action broadcasts, matched without regard to case: act_1 clears
 * notifications and disconnects every server connection, while act_2 and act_3 count
 * Chat.IgnoreSecondsTimeout down from five minutes or from a day. The static timer means only one
 * countdown runs at a time.
 */
package com.brivera.brivera;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

public class NotificationResponse extends BroadcastReceiver {
	
	public static CountDownTimer cdt = null;
	
	public void StartCountdown(int seconds)
    {
    	// A new countdown replaces a running one rather than running beside it.
    	if (cdt!=null)
    	{
    		cdt.cancel();
    		cdt=null;
    	}
    	
    	Chat.IgnoreSecondsTimeout=seconds;

    	cdt = new CountDownTimer(Chat.IgnoreSecondsTimeout*1000, 1000) {
        	@Override
        	public void onTick(long millisUntilFinished) {
        		// Whole seconds left, rounded down: 299500 ms gives 299.
        		Chat.IgnoreSecondsTimeout = (int)(millisUntilFinished/1000);
        		
        		if (Chat.IgnoreSecondsTimeout<=0) {
        			cancel();
            		Chat.IgnoreSecondsTimeout=0;
            	}
        	}
 
	    	@Override
	    	public void onFinish() {
	    		Chat.IgnoreSecondsTimeout=0;
	    	}
    	}.start();
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action!=null)
		{
            if (action.equalsIgnoreCase("act_1"))
            {
        		NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        		if (Chat.note!=null) mgr.cancelAll();
				  
				// Disconnects are staggered: with three connections the last gets 1000, the next
				// 2000 and the first 3000.
				int jf=1;
				if (!Chat.Connections.isEmpty())
				{
					for(int j = Chat.Connections.size()-1;j>=0;j--)
					{
						Chat.SERVERWINDOW sw = Chat.Connections.get(j);
						sw.DisconnectBegin(1000*(jf));
						jf++;
					}
				}
            }
            
            if (action.equalsIgnoreCase("act_2"))
            {
            	Toast.makeText(context, "05:00", Toast.LENGTH_LONG).show();
            	StartCountdown(5*60);
            }

            if (action.equalsIgnoreCase("act_3"))
            {
            	StartCountdown(24*60*60);
            }
		}
	}
}
