/*
 * Exercises the chat screen's view side: swipes that show and hide the nick list, input history on
 * the up key, nick completion, links handled by the page's WebViewClient, and text that arrives
 * while a channel's page is loading.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatViewTest
{
	/**
	 * Feeds the WebView a down, a move and an up at the same height within 20 ms; a from larger
	 * than to makes a leftward swipe.
	 */
	static void fling(float from,float to)
	{
		long t=android.os.SystemClock.uptimeMillis();
		Chat.wb.onTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,from,100,0));
		Chat.wb.onTouchEvent(MotionEvent.obtain(t,t+10,MotionEvent.ACTION_MOVE,(from+to)/2,100,0));
		Chat.wb.onTouchEvent(MotionEvent.obtain(t,t+20,MotionEvent.ACTION_UP,to,100,0));
	}

	@Test
	public void swipeHistoryCompletionAndLinks() throws Exception
	{
		FakeIrc irc=Host.online("/join #test");
		Chat.IRCWINDOW w=Host.join(irc,"#test","me @bob amy");
		// a line that comes while the channel's page loads stays once in the channel's text, for its next page
		irc.send(":bob!u@h PRIVMSG #test :while loading");
		assertTrue(Host.waitFor(() -> w.t.contains("while loading"),8000));
		Chat.ActivateTab(0,-1);
		// Reporting 100% progress ends the page load, which must flush the pending text into the
		// page without adding it to the channel's text a second time.
		shadowOf(Chat.wb).getWebChromeClient().onProgressChanged(Chat.wb,100);
		assertEquals("",w.PendingActive);
		assertEquals(w.t.indexOf("while loading"),w.t.lastIndexOf("while loading"));
		Chat.ActivateTab(0,0);
		// nick completion offers the channel's nicks without their prefixes
		assertEquals(3,Chat.edta.getCount());
		assertEquals("bob",Chat.edta.getItem(0));
		ChatLayout c=(ChatLayout)Chat.ch.findViewById(R.id.layout);
		fling(300,10);
		assertTrue(c.VisibleRight);
		fling(10,300);
		assertFalse(c.VisibleRight);
		assertFalse(w.RememberVisibleNL);
		// input history
		Chat.Execute("first",-1,-1);
		Chat.Execute("second",-1,-1);
		KeyEvent up=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_UP);
		// Each up press steps one entry further back, newest first.
		Chat.ch.onKeyDown(KeyEvent.KEYCODE_DPAD_UP,up);
		assertEquals("second",Chat.edt.getText().toString());
		Chat.ch.onKeyDown(KeyEvent.KEYCODE_DPAD_UP,up);
		assertEquals("first",Chat.edt.getText().toString());
		// links in the page
		WebViewClient v=shadowOf(Chat.wb).getWebViewClient();
		// Each URL scheme takes its own path: channel: sends a join, cmd: runs the command, http
		// starts a viewing activity and nick: opens the five-item nick popup.
		assertTrue(v.shouldOverrideUrlLoading(Chat.wb,"channel:other"));
		assertEquals("join #other",irc.expect("JOIN #other"));
		assertTrue(v.shouldOverrideUrlLoading(Chat.wb,"cmd:/raw PING y"));
		assertEquals("PING y",irc.expect("PING"));
		assertTrue(v.shouldOverrideUrlLoading(Chat.wb,"http://example.test/"));
		Intent i=shadowOf(Chat.ch).getNextStartedActivity();
		assertEquals("http://example.test/",i.getDataString());
		assertTrue(v.shouldOverrideUrlLoading(Chat.wb,"nick:bob"));
		assertEquals(5,Host.popup().getAdapter().getCount());
		irc.close();
	}
}
