/*
 * Lays out a chat screen by hand: an optional ad view across the top, a web view in the middle, an
 * input field with a reserved strip along the bottom, and two side lists that take their width out
 * of the web view when VisibleLeft or VisibleRight is set. onMeasure measures the ad and input
 * children no larger than the layout so that onLayout can read their heights. Code that flips the
 * two flags then asks for a new layout to rearrange the children.
 */
package com.brivera.brivera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChatLayout extends LinearLayout {
	public Context ct = null;
	public boolean VisibleLeft=false;
	public boolean VisibleRight=false;

	public ChatLayout(Context context) {
		super(context);
		this.ct = context;
	}
	
	public ChatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Func.CurrentTheme.GetCo(Func.CurrentTheme.bg));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int count = getChildCount();
		for(int i = 0; i < count; i ++)
		{
			View v = getChildAt(i);
            if (v.getId() == R.id.adid || v.getId()==R.id.input)
            {
            	int s1 = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            	int s2 = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
            	v.measure(s1, s2);
            }
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	boolean IsHorz=false;
    	if (r>b) IsHorz=true;
		
    	WebView wb = (WebView) findViewById(R.id.webview);
    	EditText edt = (EditText) findViewById(R.id.input);
    	View ad = findViewById(Settings.ADS_ID);
    	ListView lleft = (ListView) findViewById(R.id.list1);
    	ListView lright = (ListView) findViewById(R.id.list2);
    	    	
    	int adhh=0;
    	
    	if (ad!=null)
    	{
    		adhh = ad.getMeasuredHeight();
    	}
    	
    	// When there is no ad view, or it measured as zero, 70 px is assumed; the top edge only
    	// moves down when the view exists.
    	if (adhh<=0) adhh=70;
    	
    	// With ad provider 1 the ad band is at least 150 px tall.
    	if (Func.UseAdProvider==1 && adhh<150) adhh=150;
    	
    	int edh = edt.getMeasuredHeight();
    	if (edh<=0) edh=64;
    	
    	// tbh is a bottom strip kept free below the input, 70 px unless the new interface is on.
    	int tbh=70; if (Act_Main.NewInterface) tbh=0;

    	if (ad!=null)
    	{
    		ad.layout(0, t, r, t+adhh);
    		ad.invalidate();
    		t+=adhh;
    	}
    	
    	// Each visible list gets half the width, or a quarter when the right edge lies beyond the
    	// bottom edge: for a 1000 px wide layout that is 500 in portrait and 250 in landscape.
    	int wList = (r-l)/2; if (IsHorz) wList = (r-l)/4;
    	
    	// Moving the right edge in narrows the web view and the input; the right list is later
    	// placed in the freed band from r to r+wList.
    	if (this.VisibleRight==true)
    		r-=wList;
    	// The left list likewise takes its width from the left edge.
    	if (this.VisibleLeft==true)
    		l+=wList;
    	
    	wb.layout(l, t, r, b-edh-tbh);
    	
    	int buwi=64; if (Act_Main.NewInterface) buwi=0;
    	
    	// The input ends 3*buwi+15 px short of the right edge, which is 207 px with buwi at 64 and
    	// 15 px under the new interface.
    	edt.layout(l+5, b-edh-tbh, r-buwi*3-15, b-tbh);

    	if (this.VisibleRight==true)
    	{
    		lright.layout(r, t, r+wList, b-edh-tbh);
    		lright.setEnabled(true);
    		lright.setVisibility(VISIBLE);
    	} else {
    		// A hidden list is squeezed to 1x1 at the origin and disabled so it takes no touches.
    		lright.layout(0, 0, 1, 1);
    		lright.setEnabled(false);
    		lright.setVisibility(INVISIBLE);
    	}

    	if (this.VisibleLeft==true)
    	{
    		lleft.layout(l-wList, t, l, b-edh-tbh);
    		lleft.setEnabled(true);
    		lleft.setVisibility(VISIBLE);
    	} else {
    		lleft.layout(0, 0, 1, 1);
    		lleft.setEnabled(false);
    		lleft.setVisibility(INVISIBLE);
    	}
	}
}
