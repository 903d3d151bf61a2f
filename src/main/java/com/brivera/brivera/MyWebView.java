/*
 * Web view that watches horizontal flings to show or hide the right-hand list of the chat layout.
 * Every touch goes to a gesture detector first and then to the normal web view handling, so
 * scrolling keeps working. A right-to-left fling over a channel builds the list and shows it, and
 * a left-to-right fling hides it; either way the choice is stored on the active window and a new
 * layout is requested.
 */
package com.brivera.brivera;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;

public class MyWebView extends WebView {
	GestureDetector gd;
	Context ct;
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		gd=new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
		    @Override
		    public boolean onSingleTapUp(MotionEvent e) {
		        return false;
		    }
		    
		    @Override
		    public void onShowPress(MotionEvent e) {
		    }
		    
		    @Override
		    public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		        return false;
		    }
		    
		    @Override
		    public void onLongPress(MotionEvent e) {
		    }
		    
		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    		if (Chat.ch==null) return false;
	    		ChatLayout c = (ChatLayout)Chat.ch.findViewById(R.id.layout);
	    		if (c==null) return false;

		    	float x1=e1.getX();
		    	float x2=e2.getX();
		    	// If the screen size cannot be read, 30 px is kept, giving a 10 px threshold; on a
		    	// 1080 px wide screen a fling must cover more than 360 px.
		    	int width=30;
		    	
		    	try
		    	{
			    	WindowManager wm = (WindowManager) MyWebView.this.ct.getSystemService(Context.WINDOW_SERVICE);
			    	Display display = wm.getDefaultDisplay();
			    	Point size = new Point();
			    	display.getSize(size);
		    	
		            	width = size.x;
		    	} catch(Throwable e) {}
		    	
		    	if (x1<x2 && x2-x1>width/3 && c.VisibleRight==true)
		    	{
		    		c.VisibleRight=false;
		    		
		    		// isrv and iwnd of -1 mean nothing is active, and both indexes are also
		    		// checked against the current list sizes.
		    		if (Chat.CurrentActive.isrv!=-1 && Chat.CurrentActive.isrv<Chat.Connections.size())
		    		{
		    			Chat.SERVERWINDOW sw = Chat.Connections.get(Chat.CurrentActive.isrv);
		    			if (Chat.CurrentActive.iwnd!=-1 && Chat.CurrentActive.iwnd<sw.Windows.size())
		    			{
		    				Chat.IRCWINDOW wi = sw.Windows.get(Chat.CurrentActive.iwnd);
		    				if (wi.IsChannel())
		    				{
		    					// Only channel windows remember the list state; here it stores
		    					// false.
		    					wi.RememberVisibleNL = c.VisibleRight;
		    				}
		    			}
		    		}

		    		c.requestLayout();
		    		
		    		if (Chat.ch!=null)
		    			Chat.ch.ForVisibleRightSB();
		    		
		    		return true;
		    	}
		    	
		    	if (x2<x1 && x1-x2>width/3 && Chat.CurrentActive.isrv!=-1 && Chat.CurrentActive.isrv<Chat.Connections.size())
		    	{
		    		Chat.SERVERWINDOW sw = Chat.Connections.get(Chat.CurrentActive.isrv);
		    		
		    		if (Chat.CurrentActive.iwnd!=-1 && Chat.CurrentActive.iwnd<sw.Windows.size())
		    		{
		    			Chat.IRCWINDOW wi = sw.Windows.get(Chat.CurrentActive.iwnd);
		    			
		    			if (wi.IsChannel())
		    			{
		    				Chat.ch.CreateRightList(false);
		    				
		    				c.VisibleRight=true;
		    				wi.RememberVisibleNL = c.VisibleRight;
		    				
		    				c.requestLayout();
		    		    	
		    		    	return true;
		    			}
		    		}
		    	}

		        return false;
		    }
		    
		    @Override
		    public boolean onDown(MotionEvent e) {
		        return false;
		    }
		});
		
		// ct is set after the detector is built; the listener reads it only when a fling arrives,
		// by which time it is set.
		this.ct=context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		gd.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
