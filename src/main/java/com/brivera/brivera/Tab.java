/*
 * A horizontal strip view that draws either a row of autocomplete suggestions or, when there are
 * none, one tab per server connection followed by a tab for each of its windows, with a separator
 * bitmap between connections. Each draw stores every tab's or item's box in its MyTabHit or hit
 * field, and PotentialHit reads those boxes back to map a touch to an index pair, so hit-testing
 * follows the last drawn layout. Dragging changes ScrollX, which shifts everything left. A press
 * on a tab activates it, and a release on a suggestion picks it. Hilite and Activate edit the lit
 * markers on the shared Chat.Connections list and redraw through Refresh, which may be called from
 * any thread.
 */
package com.brivera.brivera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class Tab   extends View  implements View.OnTouchListener {
	/**
	 * Horizontal offset in pixels, subtracted from the left edge where drawing starts; onTouch
	 * keeps it at or above 0.
	 */
	public int ScrollX=0;
	public   Context ct;
	/**
	 * Drawn between the tab groups of consecutive connections.
	 */
	public Bitmap sepbitmap=null;
	/**
	 * Bounds of the strip; DrawTab draws nothing while right or bottom is still 0, so these must
	 * be set before anything appears.
	 */
	public	 RectF rc;
	/**
	 * Total absolute horizontal drag since the last ACTION_DOWN, compared with the touch slop to
	 * tell a tap from a scroll.
	 */
	public int Touch=0;
	/**
	 * While non-empty, the strip shows and hit-tests these items instead of the connection tabs.
	 */
	public ArrayList<Func.AUTOCOMPLETEITEM> AutoCompleteItems; 
	
	public Tab( Context context, AttributeSet attrs){
		super(context, attrs);
		ct=context;
		rc=new RectF();
		rc.right=0; 
		rc.bottom=0;
		AutoCompleteItems=new  ArrayList<Func.AUTOCOMPLETEITEM>(0);
		setOnTouchListener(this);
	sepbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sep16);
		
	}
	@Override public void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		DrawTab(canvas);
	}
	/**
	 * Last touch position of the current gesture; null outside a gesture, so a MOVE without a
	 * preceding DOWN is ignored.
	 */
	Func.CGPoint prevp=null;
	/**
	 * In suggestion mode x is the item index and y is -1; otherwise x is the connection index and
	 * y the window index, or -1 for the server's own tab; (-1,-1) means no hit, and suggestion
	 * mode never falls back to testing tabs.
	 */
	Func.CGPoint PotentialHit(float xx, float yy){
		Func.CGPoint p=new Func.CGPoint();
		p.x=-1;
		p.y=-1;
		if (!AutoCompleteItems.isEmpty()){
			for (int i=0; i<AutoCompleteItems.size(); i++){	
				Func.AUTOCOMPLETEITEM aci=AutoCompleteItems.get(i);
				if (Func.InRect(xx,yy,aci.hit)){
					p.x=i;
					p.y=-1;
					return p;
				}
			}
			return p;
		}
		for (int y=0; y<Chat.Connections.size(); y++){
			Chat.SERVERWINDOW cc=Chat.Connections.get(y);
			if (Func.InRect(xx,yy,cc.MyTabHit)){
				p.x=y;
				p.y=-1;
				return p;
			}
			for (int i=0; i<cc.Windows.size(); i++){
				Chat.IRCWINDOW wi=cc.Windows.get(i);
				if (Func.InRect(xx,yy,wi.MyTabHit)){
					p.x=y;
					p.y=i;
					return p;
				}
			}	
		}
		return p;
	}
	@Override public boolean onTouch(View v, MotionEvent event) { 
		if (event!=null){
			int Action=event.getAction();
			float x=event.getX();
			float y=event.getY();		
			// Moving the finger from x=200 to x=150 gives xdiff=50, so ScrollX grows by 50
			// (truncated to int) and the content slides 50 px left.
			if (Action==MotionEvent.ACTION_MOVE && prevp!=null){
				float xdiff=prevp.x-x;
				ScrollX+=xdiff;
				Touch+=(int)Math.abs(xdiff);
				prevp.x=x;
				if (ScrollX<=0){ScrollX=0;}
				Refresh();
				return true;
			}			
			// An autocomplete item is chosen on release, not on press, and only when the finger has
			// not dragged further than a tap may move (Touch), so a drag can scroll without picking one.
			if (Action==MotionEvent.ACTION_UP){
				prevp=null;
				if (!AutoCompleteItems.isEmpty()){
						Func.CGPoint StartTouch=PotentialHit(x,y);
						if (StartTouch.x!=-1 && Touch<ViewConfiguration.get(ct).getScaledTouchSlop()){
							int tid=(int)StartTouch.x;
							// The list is cleared below, so the tabs are redrawn from their start.
							ScrollX=0;
							Func.AUTOCOMPLETEITEM aci=AutoCompleteItems.get(tid);
							Chat.ExecuteAutoCompleteFromTab(aci.str);
							AutoCompleteItems.clear();
							Refresh();
							return true;
						}
				}
			}
			if (Action==MotionEvent.ACTION_DOWN){
				Touch=0;
				prevp=new Func.CGPoint();
				prevp.x=x;
				prevp.y=y;
				
				
				// In suggestion mode a press only starts tracking; selection waits for ACTION_UP.
				if (!AutoCompleteItems.isEmpty()){
					
				}else{
					Func.CGPoint StartTouch=PotentialHit(x,y);
					if (StartTouch.x!=-1){
						Chat.ActivateTab((int)StartTouch.x, (int)StartTouch.y);
						this.Activate((int)StartTouch.x, (int)StartTouch.y);
					}
				}
				
				// Returning true on the press keeps the rest of the gesture (MOVE and UP) coming
				// to this listener.
				return true; 
			}
		}
		return false;
	}
	/**
	 * Fills rc, then lays items left to right from rc.left+10-ScrollX, each box being text width
	 * plus 10 with a 10 px gap, and stores each box in aci.hit. With text widths 60 and 80,
	 * rc.left 0 and no scroll, boxes start at x=10 (width 70) and x=90 (width 90).
	 */
	public void AutoCompleteDrawRect(Canvas c, Func.CGRect rect){
		Paint p=new Paint();
		p.setAntiAlias(true);
		int bg=Func.CurrentTheme.GetCo(Func.CurrentTheme.bg);
		p.setColor(bg);
		p.setStyle (Paint.Style.FILL); 
		c.drawRect(rc, p);
		
		int NextX=(int)(rc.left+10-this.ScrollX);
		p.setTextSize(30); 
		
		for (int i=0; i<AutoCompleteItems.size(); i++){	
			Func.AUTOCOMPLETEITEM aci=AutoCompleteItems.get(i);
			
			int fg=Func.CurrentTheme.GetCo(Func.CurrentTheme.text);	
			Rect ss=new Rect();
			p.getTextBounds(aci.str, 0, aci.str.length(), ss);
			
			ss.right+=10;
			Func.CGRect re=new Func.CGRect();
			re.origin.x=NextX;
			re.size.width=(ss.right-ss.left);
			re.origin.y=rect.origin.y+5;
			re.size.height=rect.size.height-10;
			
			int ssh=ss.bottom-ss.top;
		
			aci.hit=re;
			int jX=NextX;
			// Places the text baseline about mid-height in the box, 5 px lower.
			int jY=(int)(re.origin.y+(((re.size.height-ssh)/2)+(ssh/2))+5.0);
			
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			p.setColor(fg);
			c.drawText(aci.str, jX+5, jY,  p);
			NextX=NextX+((ss.right-ss.left)+10);
			
			
			
		}
		
		
				
	}
	public void DrawTab(Canvas c){
		
		if (rc==null) return;
		if (rc.right==0) return;
		if (rc.bottom==0) return;
		Func.CGRect rect=new Func.CGRect(rc);
		Paint p=new Paint();
		p.setAntiAlias(true);
		int bg=Func.CurrentTheme.GetCo(Func.CurrentTheme.bg);
		// Suggestions replace the tabs entirely for this draw.
		if (!AutoCompleteItems.isEmpty()){
			AutoCompleteDrawRect(c,rect);
			return;
		}
		p.setColor(bg);
		p.setStyle (Paint.Style.FILL); 
		c.drawRect(rc, p);
		
		int NextX=(int)(rc.left+10-this.ScrollX);
		p.setTextSize(30); 
		for (int i=0; i<Chat.Connections.size(); i++){	
			Chat.SERVERWINDOW sw=Chat.Connections.get(i);
			// translucent gray used as the fill of the active tab
			bg=(Func.CurrentTheme.GetCo(Func.CurrentTheme.gray) & 0x00FFFFFF) | 0x40000000;
			int fg=Func.CurrentTheme.GetCo(Func.CurrentTheme.text);			/*------- evidenzio head -----------------------------------*/
			// Both marker levels use the note colour; only level 2 also gets an outline below.
			if (sw.lit==1){
				fg=Func.CurrentTheme.GetCo(Func.CurrentTheme.note);
			}
			if (sw.lit==2){
				fg=Func.CurrentTheme.GetCo(Func.CurrentTheme.note);	
			}	
			Rect ss=new Rect();
			p.getTextBounds(sw.s.name, 0, sw.s.name.length(), ss);
			
			ss.right+=10;
			Func.CGRect re=new Func.CGRect();
			re.origin.x=NextX;
			re.size.width=(ss.right-ss.left);
			re.origin.y=rect.origin.y+5;
			re.size.height=rect.size.height-10;
			// A copy is kept so PotentialHit can test this server tab after drawing.
			sw.MyTabHit=new Func.CGRect(re);
			/*------- disegno head ---------------------------------------*/
			if (Chat.CurrentActive.isrv==i && Chat.CurrentActive.iwnd==-1){
				p.setStyle(Paint.Style.FILL_AND_STROKE);
				p.setColor(bg);
				c.drawRoundRect(re.GetRectF(),5, 5, p);
				p.setStyle(Paint.Style.STROKE);
				p.setColor(Func.CurrentTheme.GetCo(Func.CurrentTheme.text));
				c.drawRoundRect(re.GetRectF(),5, 5, p);
			}else if (sw.lit==2){
				p.setStyle(Paint.Style.STROKE);
				p.setColor(fg);
				c.drawRoundRect(re.GetRectF(),5,5 ,p);
			}
			int jX=NextX+5;
			float jY=re.origin.y+(re.size.height-ss.right)/2+(ss.right/2)+5;
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			p.setColor(fg);
			c.drawText(sw.s.name, jX, jY, p);
			NextX=(int)(NextX+(re.size.width+10));
			/*-------- disegno sotto head tutte le finestre -----------------------------------*/	 
			
			for (int y=0; y<sw.Windows.size(); y++){
				Chat.IRCWINDOW wi=sw.Windows.get(y);
				fg=Func.CurrentTheme.GetCo(Func.CurrentTheme.text);
				if (wi.lit==1){
					fg=Func.CurrentTheme.GetCo(Func.CurrentTheme.note);
				}
				if (wi.lit==2){
					fg=Func.CurrentTheme.GetCo(Func.CurrentTheme.note);	
				}
				/*-------- cerco la larghezza della scritta ----------------------------------*/
				String wia=new String(wi.n);
				// A window with more than one pending mark shows its count, such as "name (3)".
				if (wi.litcount>1){wia+=String.format(" (%d)",wi.litcount);}
				
				Rect ss1=new Rect();
				p.getTextBounds(wia, 0, wia.length(), ss1);
				ss1.right+=10;
				re=new Func.CGRect();
				re.origin.x=NextX;
				re.size.width=(ss1.right-ss1.left);
				re.origin.y=rect.origin.y+5;
				re.size.height=rect.size.height-10;
				wi.MyTabHit=new Func.CGRect(re);
				
				/*-------- disegno il riquadro della finestra  -----------------------------------*/			
				if (Chat.CurrentActive.isrv==i && Chat.CurrentActive.iwnd==y){
					p.setStyle(Paint.Style.FILL_AND_STROKE);
					p.setColor(bg);
	    			c.drawRoundRect(re.GetRectF(),5, 5, p);
					p.setStyle(Paint.Style.STROKE);
					p.setColor(Func.CurrentTheme.GetCo(Func.CurrentTheme.text));
					c.drawRoundRect(re.GetRectF(),5, 5, p);
				}else if (wi.lit==2){
					p.setStyle(Paint.Style.STROKE);
					p.setColor(fg);
					c.drawRoundRect(re.GetRectF() ,5, 5, p);
				}
				jX=NextX+5;
				jY=re.origin.y+(re.size.height-ss1.right)/2+(ss1.right/2)+5;
				p.setStyle(Paint.Style.FILL_AND_STROKE);
				p.setColor(fg);
				c.drawText(wia, jX ,jY, p);
				NextX=(int)(NextX+(re.size.width+10));
			}
			//--------------------------------------------------------------------
			if (i!=Chat.Connections.size()-1){
				Func.CGPoint ip=new Func.CGPoint();
				ip.x=NextX;
				ip.y=((rect.size.height)-16)/2;	
				ip.y-=8;
				c.drawBitmap(this.sepbitmap ,ip.x, ip.y,  p);
				NextX+=16*2.5;
			}
		} 
		
		
		
	}
	/**
	 * A mark of type 1 never lowers an existing type 2. For a window, litcount restarts when it
	 * was unmarked, then grows by one per call: type 1 gives lit 1, count 1; type 2 then gives lit
	 * 2, count 2; type 1 again keeps lit 2, count 3. A window index out of range marks the server
	 * tab, and an out-of-range server index is ignored.
	 */
	public void Hilite(int isrv, int iwnd, int type){
		if (isrv<0) return;
		if (isrv>=Chat.Connections.size()) return;
		
		Chat.SERVERWINDOW cc= Chat.Connections.get(isrv);
		if (iwnd>=0 && iwnd<cc.Windows.size()){
			int ptype=cc.Windows.get(iwnd).lit;
			if (ptype==2 && type==1) type=2;
			if (ptype==0) cc.Windows.get(iwnd).litcount=0;
			cc.Windows.get(iwnd).lit=type;
			cc.Windows.get(iwnd).litcount++;
		}else{
			int ptype=cc.lit;
			if (ptype==2 && type==1) type=2;
			cc.lit=type;
		}
		Refresh();
	}
	public void Refresh()
		{
	    // invalidate() is the usual method but it only works when called from the UI-Thread...
	    if(Looper.getMainLooper().getThread() == Thread.currentThread())
	    {
	    invalidate();
	    }
	    else
	    {
	    // ...this one works everywhere
	    postInvalidate();
	    }
		}
	/**
	 * Clears the marks of the chosen window, or of the server tab when iwnd is out of range, and
	 * resets Chat.IsPaused before redrawing.
	 */
	public void Activate(int isrv, int iwnd){
		if (isrv<0) return;
		if (isrv>=Chat.Connections.size()) return;
		
		Chat.SERVERWINDOW cc= Chat.Connections.get(isrv);
		if (iwnd>=0 && iwnd<cc.Windows.size()){
			cc.Windows.get(iwnd).lit=0;
			cc.Windows.get(iwnd).litcount=0;
		}else{
			cc.lit=0;
		}
		Chat.IsPaused=false;
		Refresh();
	}

};
