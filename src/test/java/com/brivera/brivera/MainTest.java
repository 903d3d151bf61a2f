/*
 * Checks the main menu button's popup: five entries, the fourth opening the settings screen, and,
 * with Tirc3 set, a fragment form of the menu that is gone after the activity is recreated.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Test
	public void menuButtonOffersFiveScreensAndOpensSettings()
	{
		Act_Main a=Host.startMain();
		// Clears earlier dialogs so getLatestDialog returns this popup.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.bMain).performClick();
		AlertDialog d=(AlertDialog)ShadowAlertDialog.getLatestDialog();
		ListView l=d.getListView();
		assertEquals(5,l.getAdapter().getCount());
		l.performItemClick(null,3,3);
		Intent next=shadowOf(a).getNextStartedActivity();
		assertEquals(Act_Settings.class.getName(),next.getComponent().getClassName());
		// the picker form of the menu closes when the screen is made again
		Act_Main.Tirc3=true;
		try
		{
			ActivityController<Act_Main> c=Robolectric.buildActivity(Act_Main.class).setup();
			c.get().findViewById(R.id.bMain).performClick();
			Host.idle();
			assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag(""));
			c.recreate();
			Host.idle();
			assertNull(c.get().getSupportFragmentManager().findFragmentByTag(""));
		}
		finally
		{
			// Reset in finally so a failed assertion does not leave the static flag set for other
			// tests.
			Act_Main.Tirc3=false;
		}
	}
}
