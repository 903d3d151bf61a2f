/*
 * On a positive answer to a file offer, starts the incoming transfer on the active server window.
 */
package com.brivera.brivera;

import android.content.Context;

class FileTransferResponse extends Func.AlertResponse
{
	final String name;
	final String ctcpMessage[];

	FileTransferResponse(Context context, 
				String ctcpMessage[],
				String name)
	{
		super(context);
		this.ctcpMessage=ctcpMessage;
		this.name=name;
	}

	@Override
	public void OnAnswer(String it)
	{
		Chat.SERVERWINDOW sw=null;
		// An index of -1 or one past the end of the list means there is no usable window, and the
		// offer is dropped.
		if(Chat.CurrentActive.isrv!=-1 && Chat.CurrentActive.isrv<Chat.Connections.size())
			sw=Chat.Connections.get(Chat.CurrentActive.isrv);
		if(sw!=null)
			Files.BeginIncomingFileTransfer(sw,Chat.ch,ctcpMessage,name);
	}
}
