package com.brivera.brivera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
	static byte[] data(int n)
	{
		byte[] b=new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/**
	 * Reads n bytes from a sender. With ack, it acknowledges each 64 KB and the end with the running
	 * total as DCC SEND asks, each acknowledgement in two parts as a slow receiver may send it.
	 */
	static byte[] receive(Socket c,int n,boolean ack) throws Exception
	{
		byte[] b=new byte[n];
		InputStream in=c.getInputStream();
		OutputStream out=c.getOutputStream();
		int got=0;
		while(got<n)
		{
			int r=in.read(b,got,n-got);
			got+=r;
			if(ack && (got%65536==0 || got==n))
			{
				byte[] a=java.nio.ByteBuffer.allocate(4).putInt(got).array();
				out.write(a,0,2);
				out.flush();
				Thread.sleep(200);
				out.write(a,2,2);
			}
		}
		return b;
	}

	static File stored(String name)
	{
		return new File(Func.GetStorageRoot(Chat.ch),"files/"+name);
	}

	/** A file in BriveRa/files to send, with no transfers listed yet. */
	static File storedFile(String name,byte[] content) throws Exception
	{
		File f=stored(name);
		FileOutputStream o=new FileOutputStream(f);
		o.write(content);
		o.close();
		Files.FileTransfers.clear();
		return f;
	}

	@Test
	public void acceptedOfferIsStoredWithTheSameBytesAndAcknowledged() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		final byte[] sent=data(150000);
		Files.FileTransfers.clear();
		final ServerSocket ss=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		final int[] lastAck=new int[1];
		Thread peer=new Thread(){public void run()
		{
			try
			{
				Socket c=ss.accept();
				c.getOutputStream().write(sent);
				DataInputStream acks=new DataInputStream(c.getInputStream());
				while(lastAck[0]<sent.length) lastAck[0]=acks.readInt();
				c.close();
			}
			catch(Exception e){}
		}};
		peer.start();
		irc.send(":bob!u@h PRIVMSG me :\u0001DCC SEND data.bin "+Host.loopback()+" "+ss.getLocalPort()+" "+sent.length+"\u0001");
		Host.answerYes(Chat.ls(R.string.files));
		assertTrue(Host.waitFor(() -> Files.FileTransfers.size()==1 && Files.FileTransfers.get(0).State==4,10000));
		File f=new File(Files.FileTransfers.get(0).LocalFile);
		assertEquals(stored("data.bin").getPath(),f.getPath());
		assertArrayEquals(sent,java.nio.file.Files.readAllBytes(f.toPath()));
		peer.join(5000);
		assertEquals(sent.length,lastAck[0]);
		ss.close();
		irc.close();
	}

	@Test
	public void fileSentFromTheFilesScreenOverLanThenPreviewedAndDeleted() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		byte[] content=data(70000);
		File f=storedFile("hello.bin",content);
		Files.Pick(Chat.ch,Chat.Connections.get(0),"bob");
		Host.popup().performItemClick(null,0,0);
		Intent i=shadowOf(Chat.ch).getNextStartedActivity();
		ActivityController<Files> c=Robolectric.buildActivity(Files.class,i).setup();
		ListView lv=(ListView)c.get().findViewById(android.R.id.list);
		lv.performItemClick(null,0,0);
		Host.popup().performItemClick(null,1,1);
		String[] w=irc.expect("PRIVMSG bob :\u0001DCC TSEND hello.bin ").replace("\u0001","").split(" ");
		assertEquals(String.valueOf(content.length),w[7]);
		Socket peer=new Socket("localhost",Integer.parseInt(w[6]));
		assertArrayEquals(content,receive(peer,content.length,false));
		peer.close();
		// the Files screen on its own: preview, then delete
		c=Robolectric.buildActivity(Files.class).setup();
		lv=(ListView)c.get().findViewById(android.R.id.list);
		assertEquals("hello.bin",((MyListItem)lv.getAdapter().getItem(0)).n1);
		// a recycled row gets the layout's color back for an item that keeps it
		MySimpleAdapter a=(MySimpleAdapter)lv.getAdapter();
		MyListItem failed=new MyListItem();
		failed.c1=0xFFFF0000;
		a.Items.add(failed);
		int plain=((android.widget.TextView)a.getView(0,null,lv).findViewById(R.id.text1)).getCurrentTextColor();
		android.view.View recycled=a.getView(0,a.getView(1,null,lv),lv);
		assertEquals(plain,((android.widget.TextView)recycled.findViewById(R.id.text1)).getCurrentTextColor());
		lv.performItemClick(null,0,0);
		Host.popup().performItemClick(null,0,0);
		assertEquals(Intent.ACTION_VIEW,shadowOf(c.get()).getNextStartedActivity().getAction());
		lv.performItemClick(null,0,0);
		Host.popup().performItemClick(null,1,1);
		Host.answerYes("");
		assertFalse(f.exists());
		irc.close();
	}

	/** Answers the passive offer of big.bin to bob with the address of ss, then takes transfer n's connection. */
	static Socket answerPassive(FakeIrc irc,ServerSocket ss,int length,final int n) throws Exception
	{
		String[] w=irc.expect("PRIVMSG bob :\u0001DCC SEND big.bin 199 0 ").replace("\u0001","").split(" ");
		assertEquals(String.valueOf(length),w[7]);
		irc.send(":bob!u@h PRIVMSG me :\u0001DCC SEND big.bin "+Host.loopback()+" "+ss.getLocalPort()+" "+length+" "+w[8]+"\u0001");
		assertTrue(Host.waitFor(() -> Files.FileTransfers.get(n).State>=1,8000));
		Socket peer=ss.accept();
		peer.setSoTimeout(8000);
		return peer;
	}

	@Test
	public void browsedFileSentPassiveWaitsForAcknowledgementsAndFailsWhenThePeerCloses() throws Exception
	{
		FakeIrc irc=Host.online("/mode me +i");
		byte[] content=data(3*65536+1);
		File f=storedFile("big.bin",content);
		Files.Pick(Chat.ch,Chat.Connections.get(0),"bob");
		Host.popup().performItemClick(null,1,1);
		Intent browse=shadowOf(Chat.ch).getNextStartedActivityForResult().intent;
		shadowOf(Chat.ch).receiveResult(browse,android.app.Activity.RESULT_OK,new Intent().setData(android.net.Uri.fromFile(f)));
		Host.chat.pause().resume();
		Host.popup().performItemClick(null,2,2);
		ServerSocket ss=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		ss.setSoTimeout(8000);
		Socket peer=answerPassive(irc,ss,content.length,0);
		assertArrayEquals(content,receive(peer,content.length,true));
		final Files.FileTransfer t=Files.FileTransfers.get(0);
		assertTrue(Host.waitFor(() -> t.State==4,8000));
		peer.close();
		// a receiver that takes the first chunk and closes without acknowledging it
		Files.ForPick="bob";
		Files.ForPickSW=Chat.Connections.get(0);
		Files.Picked(f.toString(),2);
		peer=answerPassive(irc,ss,content.length,1);
		receive(peer,65536,false);
		peer.close();
		final Files.FileTransfer broken=Files.FileTransfers.get(1);
		assertTrue(Host.waitFor(() -> broken.State==3 && !broken.thread.isAlive(),8000));
		Host.idle();
		assertEquals(Chat.ls(R.string.filetrserr),org.robolectric.shadows.ShadowToast.getTextOfLatestToast().trim());
		ss.close();
		irc.close();
	}
}
