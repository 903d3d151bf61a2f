/*
 * Edits one script on a preference screen. The caller puts the script in the static field s, and
 * onCreate inflates the layout and binds the name, trigger and content fields through BindText.
 * Each accepted change is copied into s at once, and onPause hands the script list to
 * Scripts.SaveScripts.
 */
package com.brivera.brivera;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Act_EditScript extends PreferenceActivity
{
	/**
	 * Must be set before the activity is created, since onCreate reads its fields without a null
	 * check.
	 */
	public static Scripts.SCRIPT s;

	// Binds an edit field to the script field chosen by sidx (0 name, 1 trigger, 2 content)
	public void BindText(EditTextPreference e,String v,final int sidx)
	{
		e.setText(v);
		e.setSummary(v);
		// The local class captures sidx from the enclosing call, so one listener type serves all
		// three fields; an sidx outside 0 to 2 only updates the summary.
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
        				s.Name=new String(b);
        			if(sidx==1)
        				s.Trigger=new String(b);
        			if(sidx==2)
        				s.Content=new String(b);
        		}
    			return(true);
	        }
	    }
		e.setOnPreferenceChangeListener(new TextChanged(e));
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Scripts.SaveScripts(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Func.Localize(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.editscript);
		EditTextPreference lp1=(EditTextPreference)findPreference("s_name");
		EditTextPreference lp2=(EditTextPreference)findPreference("s_trigger");
		EditTextPreference lp3=(EditTextPreference)findPreference("s_content");
		lp3.getEditText().setLines(6);
		BindText(lp1,s.Name,0);
		BindText(lp2,s.Trigger,1);
		BindText(lp3,s.Content,2);
	}

} // Act_EditScript end
