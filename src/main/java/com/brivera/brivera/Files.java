/*
 * Lists the app's downloaded files alongside running DCC file transfers, and starts those
 * transfers in both directions over plain sockets. Incoming offers reach
 * BeginIncomingFileTransfer. Outgoing sends go through Pick, FinalPick or a row click to Picked,
 * which chooses SendUsingActive (listen and announce an address) or SendUsingPassive (announce a
 * token and wait for IsPending to deliver the peer's address). Every transfer runs on its own
 * thread, lives in the static FileTransfers list, and reports through PostListUpdate and
 * PostStateToast, which post messages to the first chat connection's handler. The static ForPick
 * and ForPickSW fields put the activity into pick mode, where tapping a file sends it instead of
 * opening it.
 */
package com.brivera.brivera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.teleal.cling.support.model.PortMapping;

public class Files extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	//-----------------------------------------------------------------
	
	public void Update() {
		CreateList();
	}
	
	//-----------------------------------------------------------------
	
	public static class FileTransfer {
		/**
		 * Holds one transfer's parameters and progress, and does the byte copying once a subclass
		 * has connected X; the subclasses differ only in how that socket is obtained. CurSize and
		 * State are written by the transfer thread and read by CreateList on the UI thread.
		 */
		public Thread thread=null;
		
		public int Mode;//0-get, 1-send
		public String LocalFile;
		
		public int Protocol; //0 - DCC SEND with acknowledgements, 1 - TSEND without acknowledgements
		
		/**
		 * Checked only before each buffer is read, so a cancel takes effect after the current
		 * blocking read or acknowledgement wait returns.
		 */
		public boolean ShouldCancel=false;
		
		/**
		 * Size announced in the offer; zero means unknown and turns off the final size check.
		 */
		public long ActSize;
		public long CurSize=0;
		public FileTransfer(int amode,int aprotocol,long size,String file) {
			LocalFile=new String(file);
			ActSize=size;
			Protocol=aprotocol; 
			Mode=amode;
			
			X=null;
			ShouldCancel=false;
			State=0;
		}
		public void SetThread(Thread th) {
			thread=th;
		}
		
		//--------------------
		
		int State; //0 - created, 1-connecting, 2 - transfering, 3 error, 4 finished
		/**
		 * Connected socket, set by the subclass's run before ConnectedExecuteTransfer, which
		 * closes it at the end.
		 */
		public Socket X;
		
		/**
		 * A transfer that already finished (4) or failed (3) keeps its state, so a late cancel
		 * never turns a completed transfer into an error.
		 */
		public void Cancel() {
			ShouldCancel=true;
			if (State<3) State=3;
		}
		/**
		 * Copies the file over X in the direction given by Mode, then sets State to 4 on success
		 * or 3 on a size mismatch. An IOException propagates to the caller's run, which sets State
		 * to 3.
		 */
		public void ConnectedExecuteTransfer() throws IOException, InterruptedException {
			String fn=new String(LocalFile);
			OutputStream os = X.getOutputStream();
			InputStream is = X.getInputStream();
			byte []buffer;
			
			if (Mode==1) {
				int TotalSend=0,AckSend;
				long ActualSize=ActSize;
				FileInputStream fs=new FileInputStream(fn);
				
				byte []ackBuffer=new byte[4];
				// Data goes out in chunks of at most 64 KiB, and each chunk triggers a list
				// refresh message.
				buffer=new byte[65536];
				while (ShouldCancel==false) {
					int rb=fs.read(buffer);
					if (rb==0||rb==-1) break;
					os.write(buffer, 0, rb);
					TotalSend+=rb;
					CurSize=TotalSend;
					PostListUpdate();
					
					if (Protocol==0) {
						// wait until the receiver has acknowledged everything sent so far, each 4-byte
						// acknowledgement read whole; a closed receiver fails the send
						do {
							try { new DataInputStream(is).readFully(ackBuffer); } catch (EOFException e) { fs.close(); throw e; }
							AckSend=0;
							// Rebuilds the acknowledgement as a big-endian unsigned count,
							// matching ByteBuffer.putInt on the receiving side: bytes 00 01 00 00
							// give 0x10000 = 65536. A peer may confirm in several smaller steps,
							// since reading repeats until the total is reached.
							for (int i=0;i<4;i++) {
								long ub=0xFF&ackBuffer[i];
								if (i==0) ub<<=24;
								if (i==1) ub<<=16;
								if (i==2) ub<<=8;
								if (i==3) ub<<=0;
								
								AckSend=(int)(AckSend+ub);
							}
						} while (AckSend<TotalSend);
					}
				}
				fs.close();
				// Zero ActSize accepts any length; otherwise, for example, announcing 100000 bytes
				// but reading 99000 from the file ends in State 3.
				if (TotalSend!=ActualSize&&ActualSize!=0) State=3;
				else State=4;
			}
			
			if (Mode==0) {
				int TotalGet=0;
				long ActualSize=ActSize;
				FileOutputStream fs=new FileOutputStream(fn);
				
				buffer=new byte[65536];
				while (ShouldCancel==false) {
					// A read of -1 means the sender closed the connection; apart from cancelling,
					// this is how a receive ends, since no length limit is applied.
					int rb=is.read(buffer);
					if (rb==0||rb==-1) break;
					fs.write(buffer, 0, rb);
					TotalGet+=rb;
					CurSize=TotalGet;
					PostListUpdate();
					if (Protocol==0) {
						// Each acknowledgement is the running total as a 4-byte big-endian int;
						// after 65536 and 1000 bytes it is 00 01 03 E8 (66536).
						byte []ackBuffer=ByteBuffer.allocate(4).putInt(TotalGet).array();
						os.write(ackBuffer);
					}
				}
				

				fs.close();
				if (TotalGet!=ActualSize&&ActualSize!=0) State=3;
				else State=4;
			}
			// Streams and socket are closed only after a two-second pause, so the transfer thread
			// stays alive that long after State is final.
			Thread.sleep(2000);
			os.close();
			is.close();
			X.close();
		}
	}
	/**
	 * Listens for the peer, using either a socket already bound by the caller or a new one on
	 * LPort, then runs the transfer. The listening socket is closed right after the first accept,
	 * so only one peer connects. Any failure, including Cancel closing the socket during accept,
	 * ends in State 3. A UPnP mapping left in pml is released once the transfer is over.
	 */
	public static class FileTransferWithAccept extends FileTransfer implements Runnable {
		
		int LPort;
		ServerSocket acceptSocket;
		/**
		 * Set by SendUsingActive after the thread has started, and read only when run finishes.
		 */
		public PortMapping pml=null;
		public FileTransferWithAccept (int mode,int protocol,long size,String file,int lp,ServerSocket ass) {
			super(mode,protocol,size,file);
			LPort=lp;
			acceptSocket=ass;
			pml=null;
		}
		
		@Override
		public void run() {
			try	{
				State=1;
				if (acceptSocket==null)
					acceptSocket = new ServerSocket(LPort);
				else LPort=acceptSocket.getLocalPort();
				X = acceptSocket.accept();
				// Closed and nulled before the transfer starts, so a later Cancel only sets the
				// flag.
				acceptSocket.close();
				acceptSocket=null;
				State=2;
				PostStateToast(State);
				ConnectedExecuteTransfer();
			} catch (Throwable e) {
				State=3;
			}
			
			if (pml!=null) {
				Func.UPnPOff(pml);
			}
			
			PostStateToast(State);
			
			PostListUpdate();
		}
		@Override
		public void Cancel() {
			super.Cancel();
			if (acceptSocket!=null) try { acceptSocket.close(); } catch (Throwable e) {}
		}
	}
	/**
	 * Connects out to raddr:RPort and runs the transfer. Connection and transfer errors both end
	 * in State 3, and the final state is reported as a toast and a list refresh.
	 */
	public static class FileTransferWithConnect extends FileTransfer implements Runnable {
		String raddr=null;
		int RPort=0;
		public FileTransferWithConnect (int mode,int protocol,long size,String file,String ar,int rp) {
			super(mode,protocol,size,file);
			raddr=ar;
			RPort=rp;
		}
		@Override
		public void run() {
			try {
				State=1;
				X = new Socket(raddr,RPort);
				State=2;
				PostStateToast(State);
				ConnectedExecuteTransfer();
			} catch (Throwable e) {
				State=3;
			}
			
			PostStateToast(State);
			
			PostListUpdate();
		}
	}
	/**
	 * Outgoing send whose peer address is unknown at creation: it starts with an empty address and
	 * port 0. IsPending fills raddr and RPort from the reply carrying the same token, then starts
	 * the thread.
	 */
	public static class FileTransferSendByPassive extends FileTransferWithConnect implements Runnable{
		String token;
		public FileTransferSendByPassive (int mode,int protocol,long size,String file,String tok) {
			super(mode,protocol,size,file,"",0);
			token=new String(tok);
		}
	}
	
	//-----------------------------------------------------------------
	
	public static boolean HasAlertedEmpty=false;
	/**
	 * Created on the first CreateList and reused afterwards; its Items list is cleared and
	 * refilled in place.
	 */
	MySimpleAdapter adapter=null;
	/**
	 * Target of a pick in progress, moved into ForPick and ForPickSW by FinalPick or by choosing
	 * the in-app list.
	 */
	public static Chat.SERVERWINDOW tsw;
	public static String tnick;
	
	/**
	 * Set while the activity is resumed and cleared on pause; dialog callbacks use it to rebuild
	 * paths and refresh the list.
	 */
	static public Files ct=null;
	
	/**
	 * Non-null while the activity is in pick mode, where a tapped file is sent to this nick on
	 * ForPickSW instead of being opened.
	 */
	public static String ForPick=null;
	public static Chat.SERVERWINDOW ForPickSW=null;
	
	String []fileNames=null;
	
	/**
	 * Shared by all transfer threads and the UI; entries in State 3 or 4 are dropped by the next
	 * CreateList.
	 */
	static public ArrayList<FileTransfer> FileTransfers=new ArrayList<FileTransfer>(0);
	/**
	 * Picks a text by state (2 connected, 4 finished, anything else error) and posts it with code
	 * 12 as a Message to the first connection's handler, so it can be called from transfer
	 * threads. Nothing is posted when there is no connection or it has no rs.
	 */
	public static void PostStateToast(int State) {
		Message m=new Message();
		Bundle b=new Bundle();
		b.putInt("code", 12);
		if (State==2)
			b.putString("text", Act_Main.ct.getString(R.string.filetrsconnected));
		else
			if (State==4) 
				b.putString("text", Act_Main.ct.getString(R.string.filetrsok));
			else
				b.putString("text", Act_Main.ct.getString(R.string.filetrserr));
		
		b.putString("text2", "");
		m.setData(b);
		if (Chat.Connections.size()!=0) {
			final Chat.SERVERWINDOW Sw=Chat.Connections.get(0); if (Sw.rs!=null) Sw.rs.h.sendMessage(m);
		}
	}
	/**
	 * Posts code 41 to the first connection's handler; called after every chunk and at the end of
	 * each transfer thread.
	 */
	public static void PostListUpdate() {
		Message m=new Message();
		Bundle b=new Bundle();
		b.putInt("code", 41);
		m.setData(b);
		if (Chat.Connections.size()!=0) {
			final Chat.SERVERWINDOW Sw=Chat.Connections.get(0); if (Sw.rs!=null) Sw.rs.h.sendMessage(m);
		}
	}
	/**
	 * Handles an incoming DCC offer split into tokens: [1] command, [2] file name, [3] address,
	 * [4] port, [5] size and [6] an optional token. TSEND selects the protocol without
	 * acknowledgements, and SEND keeps them. The local file always goes into the storage root's
	 * files folder, and this side always receives (mode 0).
	 */
	static public void BeginIncomingFileTransfer(Chat.SERVERWINDOW current,Context ch,String []CTCPMessage,String nick) {
		int protocol=0;
		int mode=0;
		if (CTCPMessage[1].equalsIgnoreCase("tsend")) protocol=1;
		
		String ip=CTCPMessage[3];
		// An address with neither '.' nor ':' is taken as a number and converted through Func.lv
		// and Func.ConvertIP4.
		if (!ip.contains(".")&&!ip.contains(":")) {
			ip=Func.ConvertIP4(Func.lv(ip));
		}
		
		final int Port=Func.iv(CTCPMessage[4]);
		final String remoteName=GetShort(CTCPMessage[2]);
		String localFile=String.format("%s/files/%s",Func.GetStorageRoot(ch),remoteName);
		
		final File existingFile=new File(localFile);
		// An existing file is never overwritten. A new name is built from a random number below
		// 10000, the time and the remote extension; song.mp3 at 14:05:09 with 42 gives
		// f42-14-05-09.mp3, and a name without a dot gets .tmp.
		if (existingFile.exists()||existingFile.getParentFile().canWrite()==false)
		{
			String ext="tmp";
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			int i=remoteName.lastIndexOf('.');
			if (i!=-1&&remoteName.length()>i) ext=remoteName.substring(i+1);
			localFile=String.format("%s/files/f%d-%02d-%02d-%02d.%s",Func.GetStorageRoot(ch),Chat.rand.nextInt(10000),today.hour,today.minute,today.second,ext);
		}
		
		// Port 0 with a token is a reverse offer: this side listens, announces its own address and
		// sends the token back. A port above zero connects out directly, and any other combination
		// starts nothing.
		if (Port==0&&CTCPMessage.length>6) {
			SendUsingActive(current,nick,localFile,false, CTCPMessage[2],Func.lv(CTCPMessage[5]),CTCPMessage[6]);
		}
		if (Port>0) {
			FileTransferWithConnect ffx=new FileTransferWithConnect(mode,protocol,Func.lv(CTCPMessage[5]),localFile,ip,Port);
			FileTransfers.add(ffx);
			new Thread(ffx).start();
		}
	}
	
	/**
	 * Called with a file chosen by a picker opened in Pick. It moves tnick and tsw into the pick
	 * fields and clears them, so a second result without a new Pick returns early. The three
	 * choices map by index to Picked: 0 active over the WAN address, 1 active over LAN, 2 passive.
	 */
	static public void FinalPick(Chat ch,final String fp) {
		ForPick=tnick;
		ForPickSW=tsw;
		if (ForPick==null||ForPickSW==null) return;
		
		tnick=null;
		tsw=null;
		
		String wan="",sf1="",sf2="",sf3="";
		if (ForPickSW.WanIP!=null) wan=ForPickSW.WanIP.toString();
		
		sf1=String.format("WAN %s + UPnP",wan);
		sf2=String.format("LAN %s",Func.MyLANIP().toString());
		sf3=String.format("Passive");
		
		if (Act_Main.Tirc3) {
			
			ArrayList<Func.PickQuestionItem> pq=new ArrayList<Func.PickQuestionItem>(0);
			Func.PickQuestionItem p1=new Func.PickQuestionItem();
			Func.PickQuestionItem p2=new Func.PickQuestionItem();
			Func.PickQuestionItem p3=new Func.PickQuestionItem();
			
			p1.s=sf1;p2.s=sf2;p3.s=sf3;
			pq.add(p1);pq.add(p2);pq.add(p3);
			
			Func.PickItemFragment pa=new Func.PickItemFragment(ch,new Func.PickCompleted() {
				@Override
				public void Done(int p) {
					Files.Picked(fp,p);
				}
			},ch.getString(R.string.files),pq,null,null);
			pa.show(ch.getSupportFragmentManager(), "");
		}
		else {
			QuickAction mQuickAction=new QuickAction(ch);
			
			ActionItem a1=new ActionItem(0, sf1, ch.getResources().getDrawable(R.drawable.ic_action_share));
			mQuickAction.addActionItem(a1);
			ActionItem a2=new ActionItem(1, sf2, ch.getResources().getDrawable(R.drawable.ic_action_share));
			mQuickAction.addActionItem(a2);
			ActionItem a3=new ActionItem(2, sf3, ch.getResources().getDrawable(R.drawable.ic_action_share));
			mQuickAction.addActionItem(a3);
			
			mQuickAction.setBackgroundDrawable(null);
			
			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					Files.Picked(fp,actionId);
				}
			});
			
			mQuickAction.show(Chat.wb);
		}
	}
	
	/**
	 * Stores the target in tsw and tnick, then offers two sources. Option 0 opens this activity in
	 * pick mode and hands the target to ForPick and ForPickSW. Option 1 opens a file chooser: the
	 * system one with request 8771, or an in-app fragment rooted at /, whose result goes to
	 * FinalPick while tsw and tnick are still set.
	 */
	static public void Pick(final Chat ch,final Chat.SERVERWINDOW sw,final String nick) {
		tsw=sw;
		tnick=nick;
		int []xup={ R.string.tircfiles, R.drawable.ic_action_share, R.string.browsefiles, R.drawable.ic_action_share };
		Func.Popup(ch, Chat.wb, xup, new Func.PopupResponse() {
			@Override
			public void OnSelect(Context context, int p) {
				if (p==0) {
					Files.tsw=null;
					Files.tnick=null;
					Files.ForPick=new String(nick);
					Files.ForPickSW=sw;
					Func.Start(ch, Files.class);
				}
				try {
					if (p==1) {
						if (Act_Main.Tirc3==false) {
							Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("file/*");
							ch.startActivityForResult(intent, 8771);
						}
						else {
							Func.PickFileFragment pff=Func.PickFileFragment.newInstance().Set(ch, new Func.PickFileCompleted() {
								@Override
								public void Done(File f) {
									if (f!=null) {
										ch.FinalPickFile=f.toString();
										if (ch.FinalPickFile!=null&&Files.tsw!=null&&Files.tnick!=null) {
											Files.FinalPick(ch,ch.FinalPickFile);
											ch.FinalPickFile=null;
										}
									}
								}
							}, new File("/"));
							pff.show(ch.getSupportFragmentManager(), "");
						}
					}
				} catch (Throwable e) {}
			}
		});
	}

	int pos=-1;
	/**
	 * Compares by identity; -1 means the transfer is no longer in FileTransfers.
	 */
	int GetFTIndex(FileTransfer ft) {
		for (int i=0;i<FileTransfers.size();i++) if (FileTransfers.get(i)==ft) return i;
		return -1;
	}
	/**
	 * Rebuilds the rows in place: every name in the files folder first, then, outside pick mode,
	 * one row per running transfer. File rows get sz2 2, and transfer rows get sz2 12 with ft set,
	 * which is how onItemClick tells them apart. Any exception closes the activity.
	 */
	@SuppressWarnings("deprecation")
	public void CreateList() {
		ListView lv=(ListView)findViewById(android.R.id.list);
		if (lv==null) return;
		registerForContextMenu(lv);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemClickListener(this);
		
		ArrayList<MyListItem> list=null;
		if (adapter!=null) list=adapter.Items; else list=new ArrayList<MyListItem>(0);
		
		list.clear();
		
		try {
			File fu=new File(Func.GetStorageRoot(this).toString().concat("/files"));
			fileNames=fu.list();
			
			if (fileNames!=null) for (int i=0;i<fileNames.length;i++) {
				String name=fileNames[i];
				
				MyListItem li=new MyListItem();
				li.n1=name;
				li.sz1=20;
				li.sz2=2;
				li.ib=R.drawable.ic_action_view_as_list;
				list.add(li);
				
			}

			// Walking backwards keeps the indexes still to be visited valid while finished and
			// failed transfers are removed.
			if (FileTransfers.isEmpty()==false) for (int i=FileTransfers.size()-1;i>=0;i--) {
				FileTransfer f=FileTransfers.get(i);
				if (f.State<3) continue;
				FileTransfers.remove(i);
			}
			
			if (ForPick==null) for (int i=0;i<FileTransfers.size();i++) {
				FileTransfer f=FileTransfers.get(i);
				
				MyListItem li=new MyListItem();
				li.n1=new String(GetShort(f.LocalFile));
				li.sz1=20;
				li.ib=R.drawable.arrow_down;
				int Tk=0,Ck=0;
				// Progress is shown in whole KiB; 150000 of 300000 bytes gives "146 KB/292 KB".
				if (f.State==2) {
					Tk=(int)(f.ActSize/1024);
					Ck=(int)(f.CurSize/1024);
					li.c1=0xff666666;
					li.n2=String.format("%d KB/%d KB",Ck,Tk);
					li.c2=Color.BLACK;
				}
				if (f.State==3) li.c1=Color.RED;
				if (f.State==4) li.c1=Color.BLUE;
				
				li.sz2=12;
				li.ft=f;
				
				list.add(li);
				
			}
			
		} catch (Throwable e) {
			finish();
			return;
		}
		
		// The first call creates the adapter around list and attaches it; later calls only notify
		// it, since list is its own Items.
		if (adapter!=null) adapter.notifyDataSetChanged(); else {
			adapter=new MySimpleAdapter(this,R.layout.row,list,0);
			lv.setAdapter(adapter);
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Localization and theme are applied before super.onCreate so the views created afterwards
    	// use them.
    	Func.Localize(this);
		setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		setTitle(getString(R.string.files));
    }
    @SuppressWarnings("deprecation")
	@Override
    protected void onPause() {
    	super.onPause();
    	
    	// Leaving the screen ends pick mode, so a later visit lists files for viewing again.
    	ForPick=null;
    	ForPickSW=null;
    	
    	ct=null;
    }
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	ct=this;
    	
    	CreateList();
    	// The empty-folder alert shows at most once per process, since HasAlertedEmpty is static,
    	// and only outside pick mode with neither files nor transfers.
    	if (HasAlertedEmpty==false) 
    		if (ForPick==null&&ForPickSW==null)
    			if (adapter!=null&&adapter.Items.isEmpty())
    				if (FileTransfers.isEmpty()) 
    				{
    					HasAlertedEmpty=true;
    					Func.Alert(this, "", getString(R.string.emptyfiles), true, false, null, null,null);
    				}
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none;
     * /sdcard/files/a.txt gives a.txt.
     */
    public static String GetShort(String fi) {
    	String shortf=new String();
    	int idx=fi.lastIndexOf('/');
    	if (idx==-1) shortf=new String(fi);
    	else shortf=fi.substring(idx+1);
    	return shortf;
    }
    
	/**
	 * The position is kept in pos because the menu callbacks run later. The QuickAction listeners
	 * receive their own pos parameter, so they read Files.this.pos. In pick mode only file rows
	 * exist, and choosing an address mode sends that file and closes the activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (position>=adapter.Items.size()) return;
		
		ListView lv=(ListView)findViewById(android.R.id.list);
		if (lv==null) return;
		
		pos=position;
		
		lv.setItemChecked(position, true);
				
		if (ForPick!=null)  {
			if (ForPickSW==null) return;
			
			String wan="",sf1="",sf2="",sf3="";
			if (ForPickSW.WanIP!=null) wan=ForPickSW.WanIP.toString();
			
			if (Settings.UseUPnP)
				sf1=String.format("WAN %s + UPnP",wan);
			else
				sf1=String.format("WAN %s",wan);
			
			sf2=String.format("LAN %s",Func.MyLANIP().toString());
			sf3=String.format("Passive");

			if (Act_Main.Tirc3) {
				
				ArrayList<Func.PickQuestionItem> pq=new ArrayList<Func.PickQuestionItem>(0);
				Func.PickQuestionItem p1=new Func.PickQuestionItem();
				Func.PickQuestionItem p2=new Func.PickQuestionItem();
				Func.PickQuestionItem p3=new Func.PickQuestionItem();
				
				p1.s=sf1;p2.s=sf2;p3.s=sf3;
				pq.add(p1);pq.add(p2);pq.add(p3);
				
				Func.PickItemFragment pa=new Func.PickItemFragment(this,new Func.PickCompleted() {
					public void Done(int p) {
						Picked(Func.GetStorageRoot(Files.ct).toString().concat("/files/").concat(adapter.Items.get(pos).n1),p);
						finish();
					}
				},Act_Main.ct.getString(R.string.files),pq,null,null);
				pa.show(getSupportFragmentManager(), "");
				
			}
			else {
				QuickAction mQuickAction=new QuickAction(this);
				
				ActionItem a1=new ActionItem(0, sf1, getResources().getDrawable(R.drawable.ic_action_share));
				mQuickAction.addActionItem(a1);
				ActionItem a2=new ActionItem(1, sf2, getResources().getDrawable(R.drawable.ic_action_share));
				mQuickAction.addActionItem(a2);
				ActionItem a3=new ActionItem(2, sf3, getResources().getDrawable(R.drawable.ic_action_share));
				mQuickAction.addActionItem(a3);
				
				mQuickAction.setBackgroundDrawable(null);
				
				mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {    		
						Picked(Func.GetStorageRoot(Files.ct).toString().concat("/files/").concat(adapter.Items.get(Files.this.pos).n1),actionId);
						finish();
					}
				});
				
				mQuickAction.show(view);	
			}
		}
		else {
			if (Act_Main.Tirc3) {

				// A row with sz2 above 5 and a transfer attached is a transfer row and offers only
				// cancel; any other row offers preview (0) and delete (1).
				if (adapter.Items.get(pos).sz2>5&&adapter.Items.get(pos).ft!=null) {
					Func.PickItemFragment pa=new Func.PickItemFragment(this,new Func.PickCompleted() {
						public void Done(int p) {
							if (p==0) {
								FileTransfer ft=adapter.Items.get(pos).ft;
								// A transfer already purged from FileTransfers is left alone.
								if (GetFTIndex(ft)!=-1) {
									ft.Cancel();
								}
							}
						}
					},adapter.Items.get(pos).n1,null,new int[] { R.string.cancel }, new int []{ R.drawable.ic_action_cancel });
					pa.show(getSupportFragmentManager(), "");
				}
				else {
					Func.PickItemFragment pa=new Func.PickItemFragment(this,new Func.PickCompleted() {
						public void Done(int p) {
							if (p==0) {
								final File fileToOpen=new File(Func.GetStorageRoot(Files.ct).toString().concat("/files/").concat(adapter.Items.get(pos).n1));
								try {
									Intent intent = new Intent();
							        intent.setAction(android.content.Intent.ACTION_VIEW);
							        
							        MimeTypeMap mime = MimeTypeMap.getSingleton();
							        // The extension is everything after the last dot; with no dot,
							        // lastIndexOf gives -1, so the whole name is used.
							        String ext=fileToOpen.getName().substring(fileToOpen.getName().lastIndexOf(".") + 1);
							        String type = mime.getMimeTypeFromExtension(ext);

							        intent.setDataAndType(Uri.fromFile(fileToOpen), type);
							        startActivity(intent);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
							else if (p==1) {
								Func.Alert(Files.ct,"",getString( R.string.areyousure), true, true, null,new Func.AlertResponse(Files.ct) {
									@Override
									public void OnAnswer(String it) {
										// Runs after confirmation, deletes by name, then rebuilds
										// the list through ct.
										new File(Func.GetStorageRoot(ct).toString().concat("/files/").concat(adapter.Items.get(pos).n1)).delete();
										Files.ct.Update();
									}
								},null);
							}
						}
					},adapter.Items.get(pos).n1,null,new int[] { R.string.preview, R.string.delete }, new int []{ R.drawable.ic_action_view_as_list, R.drawable.ic_action_cancel });
					pa.show(getSupportFragmentManager(), "");
					
				}
			}
			else {
				QuickAction mQuickAction=new QuickAction(this);
				ActionItem aEdit=new ActionItem(0, Chat.ls(R.string.preview), getResources().getDrawable(R.drawable.ic_action_view_as_list));
				ActionItem aDelete=new ActionItem(1, Chat.ls(R.string.delete), getResources().getDrawable(R.drawable.ic_action_cancel));
				
				// Cancel shares id 0 with preview; the listener separates them by checking the row
				// kind again.
				ActionItem aCancel=new ActionItem(0, Chat.ls(R.string.cancel), getResources().getDrawable(R.drawable.ic_action_cancel));
				if (adapter.Items.get(pos).sz2>5&&adapter.Items.get(pos).ft!=null) {
					mQuickAction.addActionItem(aCancel);
				}
				else {	
					mQuickAction.addActionItem(aEdit);
					mQuickAction.addActionItem(aDelete);
				}
				
				mQuickAction.setBackgroundDrawable(null);
				
				mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						if (actionId==0&&adapter.Items.get(Files.this.pos).sz2>5&&adapter.Items.get(Files.this.pos).ft!=null) {
							FileTransfer ft=adapter.Items.get(Files.this.pos).ft;
							if (GetFTIndex(ft)!=-1) {
								ft.Cancel();
							}
						}
						else if (actionId==0) {
							final File fileToOpen=new File(Func.GetStorageRoot(Files.ct).toString().concat("/files/").concat(adapter.Items.get(Files.this.pos).n1));
							try {
								Intent intent = new Intent();
						        intent.setAction(android.content.Intent.ACTION_VIEW);
						        
						        MimeTypeMap mime = MimeTypeMap.getSingleton();
						        String ext=fileToOpen.getName().substring(fileToOpen.getName().lastIndexOf(".") + 1);
						        String type = mime.getMimeTypeFromExtension(ext);

						        intent.setDataAndType(Uri.fromFile(fileToOpen), type);
						        startActivity(intent);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						else if (actionId==1) {
							Func.Alert(Files.ct,"",getString( R.string.areyousure), true, true, null,new Func.AlertResponse(Files.ct) {
								@Override
								public void OnAnswer(String it) {
									new File(Func.GetStorageRoot(ct).toString().concat("/files/").concat(adapter.Items.get(Files.this.pos).n1)).delete();
									Files.ct.Update();
								}
							},null);
						}
					}
				});
				
				mQuickAction.show(view);
			}
		}
		
	}
    /**
     * Returns the DATA column of the first row the content resolver gives for contentUri, using a
     * cursor managed by the activity.
     */
    @SuppressWarnings("deprecation")
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Files.FileColumns.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	
	
	/**
	 * Listens on a port and announces it to nick over CTCP. With ForRevFile null it sends file fi
	 * as TSEND (Mode 1, protocol 1). With ForRevFile set it answers a reverse offer by receiving
	 * into fi (Mode 0, protocol 0) and echoing the file name, size ForRevLe and token.
	 */
	public static void SendUsingActive(Chat.SERVERWINDOW current,String nick,String fi,boolean UseLan,String ForRevFile,long ForRevLe,String ForRevTok) {
		int Port;
		
		String shortf;
		long size;
		
		if (ForRevFile!=null) {
			shortf=new String(ForRevFile);
			size=ForRevLe;
		}
		else {
			File fu=new File(fi);
			size=fu.length();
			// An empty or unreadable path is retried as a file URI, with the scheme cut and %20
			// turned into spaces; a size still 0 aborts the send.
			if (size==0||fu.canRead()==false) {
				try {
					if (fi.startsWith("file://")) {
						fi=fi.substring(7);
						fi=fi.replace("%20"," ");
						fu=new File(fi);
						size=fu.length();
					}
				} catch (Throwable e) {
					return;
				}
			}
			if (size==0) return;
			
			shortf=GetShort(fi);
		}
		ServerSocket acceptSocket=null;
		try {
			// Port 0 lets the system choose a free port, and binding here makes that port known
			// for the offer below.
			acceptSocket = new ServerSocket(0);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Port=acceptSocket.getLocalPort();
		
		FileTransferWithAccept ffx=new FileTransferWithAccept(ForRevFile==null?1:0,ForRevFile==null?1:0,size,fi,0,acceptSocket);
		FileTransfers.add(ffx);
		Thread thread=new Thread(ffx);
		ffx.SetThread(thread);
		thread.start();
		
		// UPnP is requested only for WAN sends; the mapping goes into pml so the transfer thread
		// releases it when done.
		if (Settings.UseUPnP&&UseLan==false) {
			ffx.pml=Func.UPnPOn(Port);
		}
		
		try {
			
			InetAddress ip=Func.MyLANIP();
			// The LAN address is used unless UseLan is false and the server window knows a WAN
			// address.
			if (current.WanIP!=null) if (UseLan==false) ip=current.WanIP;
			
			String fip;
			
			byte[] bytes = ip.getAddress();
			// IPv4 addresses go through Func.IP4ToDCC; others use their text form, without the
			// leading '/' that InetAddress.toString puts before the literal.
			if (bytes!=null&&bytes.length==4) fip=Func.IP4ToDCC(bytes);
			else {
				fip=new String(ip.toString());
				if (fip.startsWith("/")) fip=fip.substring(1);
			}
			
			if (ForRevFile!=null) {
				// Names with spaces are quoted, and the byte value 1 at both ends frames the CTCP
				// message.
				if (shortf.contains(" ")) current.AddSend(String.format("PRIVMSG %s :%cDCC SEND \"%s\" %s %d %d %s%c\r\n",nick,1,shortf,fip,Port,size,ForRevTok.trim(),1));
				else current.AddSend(String.format("PRIVMSG %s :%cDCC SEND %s %s %d %d %s%c\r\n",nick,1,shortf,fip,Port,size,ForRevTok.trim(),1));
			}
			else {
				if (shortf.contains(" ")) 
					current.AddSend(String.format("PRIVMSG %s :%cDCC TSEND \"%s\" %s %d %d%c\r\n",nick,1,shortf,fip,Port,size,1));
				else 
					current.AddSend(String.format("PRIVMSG %s :%cDCC TSEND %s %s %d %d%c\r\n",nick,1,shortf,fip,Port,size,1));
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Announces a file without opening a port: the offer carries port 0 and a random token below
	 * 10000. The transfer waits in FileTransfers with its thread unstarted and uses
	 * acknowledgements (protocol 0). Empty or unreadable files are not offered.
	 */
	public static void SendUsingPassive(Chat.SERVERWINDOW current,String nick,String fi) {
		
		String token=String.format("%d",Chat.rand.nextInt(10000));
		
		if (fi.startsWith("file://")) fi=fi.substring(7).replace("%20"," ");
		File fu=new File(fi);
		long size=fu.length();
		if (size==0||fu.canRead()==false) return;
		
		String shortf=GetShort(fi);
		
		// the thread is started by IsPending once the peer answers with its address
		FileTransferSendByPassive ffx=new FileTransferSendByPassive(1,0,size,fi,token);
		FileTransfers.add(ffx);
		Thread thread=new Thread(ffx);
		ffx.SetThread(thread);
		
		if (shortf.contains(" ")) 
			current.AddSend(String.format("PRIVMSG %s :%cDCC SEND \"%s\" 199 0 %d %s%c\r\n",nick,1,shortf,size,token,1));
		else 
			current.AddSend(String.format("PRIVMSG %s :%cDCC SEND %s 199 0 %d %s%c\r\n",nick,1,shortf,size,token,1));
	}
	/**
	 * ForPick must be set on entry. It is copied and the pick fields are cleared before sending,
	 * so pick mode ends whichever method runs. Methods 0 and 1 differ only in the announced
	 * address, 2 sends passively, and any other value does nothing.
	 */
	public static void Picked(String path,int method) {

		final String nick=new String(ForPick);
		final Chat.SERVERWINDOW sw=ForPickSW;
		
		ForPick=null;
		ForPickSW=null;
		
		if (method==0) SendUsingActive(sw,nick,path,false,null,0,null);
		if (method==1) SendUsingActive(sw,nick,path,true,null,0,null);
		if (method==2) SendUsingPassive(sw,nick,path);
			
	}
	
	/**
	 * Handles a reply to a passive offer. When a message of at least seven tokens has a token [6]
	 * matching a waiting FileTransferSendByPassive, that transfer gets address [3] and port [4]
	 * and its thread is started. Returns false when nothing matches.
	 */
	static public boolean IsPending(String []CTCPMessage) {
		if (CTCPMessage.length<7) return false;
		String tok=CTCPMessage[6].trim();
		for (int i=0;i<FileTransfers.size();i++) {
			FileTransfer ft=FileTransfers.get(i);
			if (ft instanceof FileTransferSendByPassive) {
				FileTransferSendByPassive fp=(FileTransferSendByPassive)ft;
				if (fp.token==null) continue;
				if (fp.token.equals(tok)) {
					String ip=CTCPMessage[3];
					if (!ip.contains(".")&&!ip.contains(":")) {
						ip=Func.ConvertIP4(Func.lv(ip));
					}
					
					fp.raddr=ip;
					fp.RPort=Func.iv(CTCPMessage[4]);
					
					fp.thread.start();
					return true;	
				}
			}
		}
		return false;
	}
}
