/*
 * Checks that a language index stored in the app's preferences takes effect the next time the main
 * screen starts, by reading German text from the menu popup and the server list's title.
 */
package com.brivera.brivera;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest
{
	@Test
	public void chosenLanguageAppliesAtTheNextStart() throws Exception
	{
		// commit() writes synchronously, so the index is stored before the main screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("brivera",Context.MODE_PRIVATE).edit().putInt("LanguageIndex",3).commit();
		Func.AppLocale=null;
		Act_Main m=Host.startMain();
		m.findViewById(R.id.bMain).performClick();
		assertEquals("Verbinden",Host.item(Host.popup(),0));
		Servers s=Robolectric.buildActivity(Servers.class).setup().get();
		assertEquals("Server",s.getTitle().toString());
		// Both are static, so they are reset here so later tests in the same run see the default
		// language.
		Settings.LanguageIndex=0;
		Func.AppLocale=null;
	}
}
