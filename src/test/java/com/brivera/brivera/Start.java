/*
 * Prints the main screen's title, any alert shown at start, the options menu titles and the menu
 * button's popup labels. It asserts nothing, so it fails only if a step throws.
 */
package com.brivera.brivera;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here, and prints what the main screen shows. Run by
 * the README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		Act_Main a=Host.startMain();
		System.out.println("== "+a.getTitle()+" ==");
		// Null when no alert opened at start.
		AlertDialog first=(AlertDialog)ShadowAlertDialog.getLatestDialog();
		if(first!=null)
			System.out.println("Alert: "+shadowOf(first).getTitle()+" / "+shadowOf(first).getMessage());
		Menu m=new RoboMenu(a);
		// The activity fills a RoboMenu itself; no action bar is involved.
		a.onCreateOptionsMenu(m);
		System.out.println("Options menu:");
		for(int i=0;i<m.size();i++)
			System.out.println("  "+m.getItem(i).getTitle());
		a.findViewById(R.id.bMain).performClick();
		ListAdapter l=((AlertDialog)ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
		System.out.println("Menu button popup:");
		for(int i=0;i<l.getCount();i++)
			System.out.println("  "+((TextView)l.getView(i,null,null)).getText());
	}
}
