/*
 * List fragment whose view is the frgmenu layout, inflated without attaching to the container; the
 * empty public constructor lets the framework recreate it.
 */
package com.brivera.brivera;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Frg_ChatMenu extends ListFragment {
	public Frg_ChatMenu(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frgmenu, container, false);
	}
}
