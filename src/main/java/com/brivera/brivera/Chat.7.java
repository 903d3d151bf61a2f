package com.brivera.brivera;
import android.app.Notification;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import java.util.Collections;

public class Chat extends ActionBarActivity {
	public static Chat ch;
	public static String ForNamesListNick="";
	
	public static boolean IsPaused=false;	
	
	public static Notification note=null;
	public static ACTIVEWINDOW CurrentActive=new ACTIVEWINDOW();
	
	static public class IRCUSER {
		public String u="";
		public String n="";		
		public String altn="";
		public String d="";
	}
	
	public static class RunServer implements Runnable {
		public SERVERWINDOW s;
		public MyHandler h;
		
		class SPLITSTRUCT {
			public IRCUSER Sender=new IRCUSER();		
					int nmbr=0;
					public String msgorcommand="";
					public String msg="";
					public String stb="";
					public String rmd="";
		}
		
		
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

					if (Func.IsLS()) {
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
					
					Collections.sort(wi.names,new IRCNAME.wc());
					UpdateList(true);
					
					if (Settings.CombineEvents==false) {
						AddOrHilite(Index(),jx,ttt,true);
					}
					
					
				}}
			}
			else
		if (ss.msgorcommand.equalsIgnoreCase("INVITE")) {
				
				ttt=String.format("<span class=\"xnote\">&harr;<b> %s</b> %s <b><a href=\"channel:%s\" STYLE=\"text-decoration: underline\">%s</a></b></span><br>",nk,ls(R.string.invitedyou),estr(ss.msg.substring(1)),estr(ss.msg)); 
				
	            AddTextFromThread(ttt,-1);		            		            		            
			}
		else
		if (ss.msgorcommand.equalsIgnoreCase("PART")) {
				
			
			
				int jx = s.FindWindowFromName(ss.msg);
				if (jx!=-1) {
				
		            wi = s.Windows.get(jx);	
					
					ttt=String.format("<span class=\"xgray\">&larr;<b> %s</b> %s <b>%s</b></span><br>",nk,ls(R.string.left),estr(ss.msg));
					
                    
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
		            		Collections.sort(wi.names,new IRCNAME.wc());			            		
		            	 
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
					if (ss.msg.charAt(x1)==':') 
						break;	
					else
						target+=ss.msg.charAt(x1);
				
				if (ss.msg.charAt(x1)==':') //skip the ':'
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

	
	}

static int SwipeMessage=0;
	 
}
