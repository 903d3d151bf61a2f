/*
 * Edits the global settings on a preference screen, writing each accepted change straight into
 * static fields of Settings and Func. onCreate fills the language list through Lang, then binds
 * text, list and checkbox preferences with an index that picks the target field. onPause saves the
 * settings and, when a server tab is active, re-activates it so display changes show at once. A
 * language change only marks that a restart is needed.
 */
package com.brivera.brivera;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Act_Settings extends PreferenceActivity
{
	/**
	 * Entries and values share one array, so the stored value is the visible font name itself.
	 */
	public void BindList(ListPreference e,CharSequence[]its,String value,final int sidx)
	{
		if(e!=null)
		{
			e.setEntries(its);
			e.setEntryValues(its);
			e.setValue(value);
			e.setSummary(value);
			class ListChanged implements Preference.OnPreferenceChangeListener
			{
		        @Override
		        public boolean onPreferenceChange(Preference preference,Object newValue)
		        {
	        		String b=(String)newValue;
	        		e.setSummary(b);
        			if(sidx==0)
        			{
        				Func.FontNameUse=new String(b);
        				// A font change re-activates the current tab right away, but only when a
        				// server tab is selected (isrv not negative) and a connection exists.
        				if(Chat.CurrentActive.isrv>=0 && Chat.Connections.isEmpty()==false)
        					Chat.ActivateTab(Chat.CurrentActive.isrv,Chat.CurrentActive.iwnd);
        			}
	    			return(true);
		        }
		    }
			e.setOnPreferenceChangeListener(new ListChanged());
		}
	}

	/**
	 * Indices 0 to 10 each map to one boolean in Settings; onCreate binds checkboxes a1 to a10 to
	 * indices 0 to 9.
	 */
	public void BindCheck(CheckBoxPreference e,final boolean Checked,final int sidx)
	{
		if(e!=null)
		{
			e.setChecked(Checked);
			class CheckChanged implements Preference.OnPreferenceChangeListener
			{
		        @Override
		        public boolean onPreferenceChange(Preference preference,Object newValue)
		        {
	        		Boolean b=(Boolean)newValue;
	    			if(sidx==0)
	    				Settings.TimeStamp=b;
	    			if(sidx==1)
	    				Settings.CombineMessages=b;
	    			if(sidx==2)
	    				Settings.RejoinOnKick=b;
	    			if(sidx==3)
	    				Settings.UseNotifications=b;
	    			if(sidx==4)
	    				Settings.IgnoreIRCEffects=b;
	    			if(sidx==5)
	    				Settings.UseSmileys=b;
	    			if(sidx==6)
	    				Settings.EnableAutoComplete=b;
	    			if(sidx==7)
	    				Settings.UseUPnP=b;
	    			if(sidx==8)
	    				Settings.UseIdent=b;
	    			if(sidx==9)
	    				Settings.UseLANIP=b;
	    			if(sidx==10)
	    				Settings.RunOnUI=b;
	    			return(true);
		        }
		    }
			e.setOnPreferenceChangeListener(new CheckChanged());
		}
	}

	public void BindText(EditTextPreference e,String v,final int sidx)
	{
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
	        				Settings.Nick=new String(b);
	        			if(sidx==1)
	        				Settings.User=new String(b);
	        			if(sidx==2)
	        				Settings.Name=new String(b);
	        			if(sidx==3)
	        				Settings.AltNick=new String(b);
	        			// Font sizes are kept as integers converted from the text with Func.iv;
	        			// the other indices keep a copy of the string.
	        			if(sidx==4)
	        				Func.DefaultFontSize=Func.iv(b);
	        			if(sidx==5)
	        				Func.DefaultFontSizeList=Func.iv(b);
	        			if(sidx==6)
	        				Func.Favorites=new String(b);
	        		}
	    			return(true);
		        }
		    }
			e.setOnPreferenceChangeListener(new TextChanged(e));
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Settings.Save(this);
		// Re-activating the current tab after saving lets changed settings show on it; this is
		// skipped when there are no connections or no server is selected.
		if(Chat.Connections.size()>0)
		{
			if(Chat.CurrentActive.isrv>=0)
				Chat.ActivateTab(Chat.CurrentActive.isrv,Chat.CurrentActive.iwnd);
		}
	}
	
	/**
	 * Fills the language list from Settings.Languages_Names, selects Settings.LanguageIndex and
	 * shows the language with its translators on two lines. LanguageIndex must already be in range
	 * here, since it indexes the translator array before any check.
	 */
	public void Lang()
	{
		ListPreference lang=(ListPreference)findPreference("pr_lang");
		if(lang!=null)
		{
			CharSequence[]sq=new CharSequence[Settings.MAX_LANGUAGE];
			for(int j=0;j<Settings.MAX_LANGUAGE;j++)
				sq[j]=Settings.Languages_Names[j];
			lang.setEntries(sq);
			lang.setEntryValues(sq);
			lang.setValueIndex(Settings.LanguageIndex);
			String sumStr=String.format("%s\r\n%s",lang.getValue(),
				 Settings.Languages_Translators[Settings.LanguageIndex]);
			lang.setSummary(sumStr);
			class LanguageChanged implements Preference.OnPreferenceChangeListener
			{
				public ListPreference lp=null;
				
				public LanguageChanged(ListPreference lpp){lp=lpp;}
				
		        @Override
		        public boolean onPreferenceChange(Preference preference,Object newValue)
		        {
	        		String b=(String)newValue;
	        		if(b!=null && lp!=null)
	        		{
	        			// findIndexOfValue gives -1 for a value not in the list; that, and any
	        			// index at or past MAX_LANGUAGE, falls back to 0 before the translator
	        			// array is read.
	        			Settings.LanguageIndex=lp.findIndexOfValue(b);
	        			if(Settings.LanguageIndex<0 ||
	        			   Settings.LanguageIndex>=Settings.MAX_LANGUAGE)
	        				Settings.LanguageIndex=0;
	    				String sumStr=String.format("%s\r\n%s",b,
	    				 Settings.Languages_Translators[Settings.LanguageIndex]);
	        			lp.setSummary(sumStr);
	        			// A language change takes effect after a restart
	        			Settings.RestartRequired=true;
	        		}
	    			return(true);
		        }
		    }
			lang.setOnPreferenceChangeListener(new LanguageChanged(lang));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Func.Localize(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		Lang();
		EditTextPreference lpnick=(EditTextPreference)findPreference("s_nick");
		EditTextPreference lpuser=(EditTextPreference)findPreference("s_user");
		EditTextPreference lpname=(EditTextPreference)findPreference("s_name");
		EditTextPreference lpanick=(EditTextPreference)findPreference("s_anick");
		// The alternate nick reuses the default nick label with " 2" appended, so a label reading
		// "Nick" would become "Nick 2".
		lpanick.setTitle(String.format("%s 2",getString(R.string.defaultnick)));
		BindText(lpnick,Settings.Nick,0);
		BindText(lpuser,Settings.User,1);
		BindText(lpname,Settings.Name,2);
		BindText(lpanick,Settings.AltNick,3);
		// Generic family names sit beside specific ones, and the chosen name goes to
		// Func.FontNameUse as it is.
		final CharSequence[]AllFonts=new CharSequence[]{
		   "Calibri",
		   "Tahoma",
		   "Times",
		   "Cursive",
		   "Fantasy",
		   "Serif",
		   "Sans-Serif",
		   "Monospace",
		   "System"};
		BindList((ListPreference)findPreference("s_font"),AllFonts,Func.FontNameUse,0);
		EditTextPreference f1=(EditTextPreference)findPreference("s_fsize1");
		EditTextPreference f2=(EditTextPreference)findPreference("s_fsize2");
		EditTextPreference f3=(EditTextPreference)findPreference("s_favorites");
		// The nick list font size is labelled as the font string followed by the nick string in
		// parentheses.
		f2.setTitle(String.format("%s (%s)",getString(R.string.font),getString(R.string.nick)));
		// Sizes are shown as decimal text, so a size of 14 becomes "14" and is parsed back on
		// change.
		BindText(f1,String.format("%d",Func.DefaultFontSize),4);
		BindText(f2,String.format("%d",Func.DefaultFontSizeList),5);
		BindText(f3,Func.Favorites,6);
		BindCheck((CheckBoxPreference)findPreference("a1"),Settings.TimeStamp,0);
		BindCheck((CheckBoxPreference)findPreference("a2"),Settings.CombineMessages,1);
		BindCheck((CheckBoxPreference)findPreference("a3"),Settings.RejoinOnKick,2);
		BindCheck((CheckBoxPreference)findPreference("a4"),Settings.UseNotifications,3);
		BindCheck((CheckBoxPreference)findPreference("a5"),Settings.IgnoreIRCEffects,4);
		BindCheck((CheckBoxPreference)findPreference("a6"),Settings.UseSmileys,5);
		BindCheck((CheckBoxPreference)findPreference("a7"),Settings.EnableAutoComplete,6);
		BindCheck((CheckBoxPreference)findPreference("a8"),Settings.UseUPnP,7);
		BindCheck((CheckBoxPreference)findPreference("a9"),Settings.UseIdent,8);
		BindCheck((CheckBoxPreference)findPreference("a10"),Settings.UseLANIP,9);
	}
	
} // Act_Settings end
