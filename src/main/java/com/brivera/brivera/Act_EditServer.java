/*
 * Edits one server entry held in the static field s, which must be set before launch because
 * onCreate reads s.name for the title. onCreate looks up each field by key and binds it with
 * BindText or BindCheck, passing an index that selects which member of s the listener writes.
 * Changes go straight into s, and onPause calls Servers.SaveServers.
 */
package com.brivera.brivera;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Act_EditServer extends PreferenceActivity
{
	public static Chat.SERVER s;

	// Binds an edit field to the server field chosen by sidx
	public void BindText(EditTextPreference e,String v,final int sidx)
	{
		// Preferences missing from the layout come back null from findPreference and are skipped
		// here.
		if(e!=null)
		{
			e.setText(v);
			e.setSummary(v);
			class TextChanged implements Preference.OnPreferenceChangeListener
			{
				public EditTextPreference lp=null;
				
				public TextChanged(EditTextPreference lpp){lp=lpp;}
				
		        @Override
		        public boolean onPreferenceChange(Preference preference,Object newValue)
		        {
		        	String b=(String)newValue;
	        		if(b!=null && lp!=null)
	        		{
	        			lp.setSummary(b);
	        			if(sidx==0)
	        				s.name=new String(b);
	        			if(sidx==1)
	        				s.address=new String(b);
	        			if(sidx==2)
	        				s.Port=Func.iv(b);
	        			if(sidx==3)
	        				s.nick=new String(b);
	        			if(sidx==4)
	        				s.email=new String(b);
	        			if(sidx==5)
	        				s.your_name=new String(b);
	        			if(sidx==6)
	        				s.password=new String(b);
	        			if(sidx==7)
	        				s.startup=new String(b);
	        		}
	    			return(true);
		        }
		    }
			e.setOnPreferenceChangeListener(new TextChanged(e));
		}
	}
	
	public void BindCheck(CheckBoxPreference e,int v,final int sidx)
	{
		if(e!=null)
		{
			// Only the value 1 shows as checked; 0 or any other number shows unchecked.
			e.setChecked(v==1);
			class CheckChanged implements Preference.OnPreferenceChangeListener
			{
		        @Override
		        public boolean onPreferenceChange(Preference preference,Object newValue)
		        {
	        		Boolean b=(Boolean)newValue;
    				// Only index 0 is handled, and the boolean is stored as 1 or 0 in the integer
    				// SSL field.
    				if(sidx==0)
        				s.SSL=(b==true)?1:0;
	    			return(true);
		        }
		    }
			e.setOnPreferenceChangeListener(new CheckChanged());
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Servers.SaveServers(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Func.Localize(this);
		setTitle(s.name);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.editserver);
		EditTextPreference lpn=(EditTextPreference)findPreference("s_name");
		EditTextPreference lpa=(EditTextPreference)findPreference("s_address");
		EditTextPreference lpp=(EditTextPreference)findPreference("s_port");
		EditTextPreference lpni=(EditTextPreference)findPreference("s_nick");
		EditTextPreference lpe=(EditTextPreference)findPreference("s_email");
		EditTextPreference lpyn=(EditTextPreference)findPreference("s_yourname");
		EditTextPreference lppw=(EditTextPreference)findPreference("s_password");
		EditTextPreference lpst=(EditTextPreference)findPreference("s_startup");
		CheckBoxPreference lss=(CheckBoxPreference)findPreference("s_ssl");
		lpst.getEditText().setLines(6);
		BindText(lpn,s.name,0);
		BindText(lpa,s.address,1);
		// The integer port is shown as decimal text, so a Port of 6697 appears as "6697" in both
		// the field and the summary.
		BindText(lpp,String.format("%d",s.Port),2);
		BindText(lpni,s.nick,3);
		BindText(lpe,s.email,4);
		BindText(lpyn,s.your_name,5);
		BindText(lppw,s.password,6);
		BindText(lpst,s.startup,7);
		BindCheck(lss,s.SSL,0);
	}

} // Act_EditServer end
