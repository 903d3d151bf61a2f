/*
 * Answers a DCC chat offer by building a new server window for the peer, adding it to the
 * connection list, switching to it and starting its connection on a new thread.
 */
package com.brivera.brivera;

import android.content.Context;

class DccConnectResponse extends Func.AlertResponse
{
	final String name;
	final String ip;
	final String ctcpMessage[];

	DccConnectResponse(Context context, 
				String name, 
				String ip, 
				String ctcpMessage[])
	{
		super(context);
		this.name=name;
		this.ip=ip;
		this.ctcpMessage=ctcpMessage;
	}

	@Override
	public void OnAnswer(String it)
	{
		Chat.SERVERWINDOW sw=new Chat.SERVERWINDOW();
		sw.s.name=new String(name);
		sw.s.address=ip;
		// The CTCP message needs at least five parts: part 4 holds the port and part 1 the kind,
		// where "securechat" turns SSL on.
		sw.s.Port=Func.iv(ctcpMessage[4].trim());
		sw.IsDCC=true;
		if(ctcpMessage[1].equalsIgnoreCase("securechat"))
			sw.s.SSL=1;
		// The nick is copied from the active server, so CurrentActive.isrv must index a live
		// connection.
		sw.s.nick=new String(Chat.Connections.get(Chat.CurrentActive.isrv).s.nick);
		Chat.Connections.add(sw);
		Chat.ActivateTab(Chat.Connections.size()-1,-1);
		Thread th=new Thread(new Chat.RunServer(ct,sw));
		th.start();
	}
}
