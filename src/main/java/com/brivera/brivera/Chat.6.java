package com.brivera.brivera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.JavascriptInterface;
import android.widget.AutoCompleteTextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class Chat extends ActionBarActivity {

	
	public static Chat ch;
	static String StringForAutoCompletionByTab = new String();
	public static AutoCompleteTextView edt = null;
	public static boolean IsPaused = false;
	
	public static ArrayList<SERVERWINDOW> Connections = new ArrayList<SERVERWINDOW>(0);


	
	public static class MyHandler extends Handler
	{
		public Context aa=null;
		public HRX hr = null; 
		
		public MyHandler(Context ctx, HRX h) {
			aa=ctx;
			hr=h;
		}
		
		
		public static abstract class HRX {
			public abstract void Handle(MyHandler me, Message m);
		}
		
        @Override
        public void handleMessage(Message msg)
        {
        	if( hr!=null && msg!=null ) hr.Handle(this, msg);
        }
        
        
	}

	
	public static class IRCUSER {
		public String u=new String();
		public String n=new String();
		public String altn=new String();
		public String d=new String();
	}

	
	public static class TabObject
	{
		public int is=0;	// Server number
		public int iw=0;	// =-1 means server tab(!), >-1 :index in the window
		public int oldicon=0;
		
		public TabObject(int si, int wi) {
			is=si;
			iw=wi;
			oldicon=0;
		}
		
	}

	
	public static class MyTabListener implements ActionBar.TabListener
	{
		public void S(ActionBar.Tab t)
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
			S(t);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft)
		{
			
		}

	}


	public static class jsi
	{
		@JavascriptInterface
		public void run()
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
		public Context ct;
		public String motd=new String();
		public String Pending = new String("");

		public MyHandler h=null;
		
		public RunServer(Context ctx, SERVERWINDOW ser)
		{
			s=ser;
			ct=ctx;
			s.rs=this;
			
			MyHandler.HRX h8 = new MyHandler.HRX() {

				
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
		            		Chat.TabIconSet(s.Windows.get(i).tabit, R.drawable.yellow16);
		            	 
	    				
					 }
					 
				}
				
			}; 
			h = new MyHandler(ct, h8);
			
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
		
		class SPLITSTRUCT { public IRCUSER Sender = new IRCUSER(); public String msgorcommand=new String(); public String msg=new String();  int nmbr=0; public String stb=new String(); public String rmd=new String(); }
		
		
		
		SPLITSTRUCT SplitNumberedMessage(String raw)
		{
			if( raw!=null && raw.length()>=2 && raw.charAt(0)==':'  )
			{
				// looks like ":bleh bleh kokoko"
				int space=raw.indexOf(' ');
				if( space!=-1 )
				{
					if( raw.length()<space+1+3 ) Func.nop();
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
	
							int ddot = rest.indexOf(':');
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
				int ddot = prelim.lastIndexOf(':');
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
        		AddTextFromThread( raw.concat("<br>"), -1);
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
			if( s.s.name.length()>0 ) return s.s.name;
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
				ostr.write(String.format("USER %s 0 0 %s\r\n", GetUser(), GetName()).getBytes() );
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


	
}
