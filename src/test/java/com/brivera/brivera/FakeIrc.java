/*
 * A loopback server thread stands in for an IRC server or DCC peer. run accepts clients and gives
 * each one a reader thread that queues its lines in got. send writes to the most recent client,
 * waiting briefly for one to connect. expect idles the app's main looper while polling the queue.
 */
package com.brivera.brivera;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays an IRC server (or a DCC peer) on a loopback socket: what the app sends is queued line by
 * line, and the test sends its own lines back.
 */
public class FakeIrc extends Thread
{
	public final ServerSocket server;
	public final LinkedBlockingQueue<String> got=new LinkedBlockingQueue<String>();
	Socket client;
	OutputStream out;

	public FakeIrc() throws Exception
	{
		// Port 0 lets the system pick a free port, read back through port(); the backlog of one
		// suits a single client at a time.
		server=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	public int port(){return server.getLocalPort();}

	/** Takes each new client in turn; lines go to the latest one. */
	@Override
	public void run()
	{
		try
		{
			while(true)
			{
				final Socket c=server.accept();
				synchronized(this){client=c;out=c.getOutputStream();notifyAll();}
				new Thread(){public void run()
				{
					try
					{
						BufferedReader r=new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"));
						for(String l;(l=r.readLine())!=null;) got.add(l);
					}
					catch(Exception e){}
				}}.start();
			}
		}
		catch(Exception e){}
	}

	public synchronized void send(String line) throws Exception
	{
		long end=System.currentTimeMillis()+5000;
		while(out==null && System.currentTimeMillis()<end) wait(100);
		out.write((line+"\r\n").getBytes("UTF-8"));
		out.flush();
	}

	/** The next line the app sent that starts with the prefix, passing over others; null if none comes. */
	public String expect(String prefix) throws Exception
	{
		long end=System.currentTimeMillis()+8000;
		while(System.currentTimeMillis()<end)
		{
			Host.idle();
			String l=got.poll(20,TimeUnit.MILLISECONDS);
			// Matching ignores case on both sides, and lines that don't match are consumed and
			// lost.
			if(l!=null && l.toUpperCase().startsWith(prefix.toUpperCase())) return l;
		}
		return null;
	}

	public void close() throws Exception
	{
		server.close();
		if(client!=null) client.close();
	}
}
