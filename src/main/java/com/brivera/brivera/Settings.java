/*
 * Static fields hold app-wide options: nicknames, user details, display and behaviour switches,
 * theme and language. Load reads each key back, using empty strings or 0 for names, theme and
 * language, and the field's current value for everything else. So for those other keys the
 * initializers here act as defaults when nothing is stored. Save writes the same keys, along with
 * font, font size and favorites values kept in Func.
 */
package com.brivera.brivera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Global preferences. Save and Load persist them in the private "brivera" preferences.
 */
public class Settings
{

/**
 * Equals the length of each of the four language arrays below, which hold 8 entries each.
 */
public static final int MAX_LANGUAGE=8;
public static int ADS_ID=400;

public static String Nick=new String();
public static String AltNick=new String();
public static String User=new String();
public static String Name=new String();

public static boolean CombineEvents=false;
public static String KickReason=new String("Get out!");

public static boolean CombineMessages=true;
public static boolean TimeStamp=true;
public static boolean RejoinOnKick=true;
public static boolean UseNotifications=true;
public static boolean IgnoreIRCEffects=false;
public static boolean UseSmileys=true;
public static boolean EnableAutoComplete=true;
public static boolean UseUPnP=true;
public static boolean UseIdent=true;
public static boolean UseLANIP=false;
public static boolean InDebug=false;

protected static int CTheme=0;
public static int LanguageIndex=0;

/**
 * Four parallel arrays indexed by LanguageIndex; index 0 is the automatic choice with an empty
 * country and locale.
 */
public static String Languages_Countries[]={"","US","GR","DE","ES","CN","RU","SQ"};
public static String Languages_Locales[]={"","en","el","de","es","zh","ru","sq"};
public static String Languages_Names[]={"Automatic","English","Ελληνικά","Deutsch","Español","简体中文","русский","Albanian"};
public static String Languages_Translators[]={"","Jordan Avery","Jordan Avery","Morgan Blake","Casey Rivera","Taylor Quinn","Riley Foster","Jamie Harper"};

public static boolean RestartRequired=false;
public static boolean RunOnUI=true;

public static void Save(Context ct)
{
SharedPreferences sp=ct.getSharedPreferences("brivera",Context.MODE_PRIVATE);
SharedPreferences.Editor e=sp.edit();

e.putString("nick",Nick);
e.putString("altnick",AltNick);
e.putString("user",User);
e.putString("name",Name);
e.putInt("CTheme",CTheme);
e.putInt("LanguageIndex",LanguageIndex);

e.putString("font",Func.FontNameUse);
e.putInt("fs1", Func.DefaultFontSize);
e.putInt("fs2", Func.DefaultFontSizeList);
e.putString("favorites",Func.Favorites);
e.putBoolean("CombineMessages", CombineMessages);
e.putBoolean("TimeStamp", TimeStamp);
e.putBoolean("RejoinOnKick", RejoinOnKick);
e.putBoolean("UseNotifications", UseNotifications);
e.putBoolean("IgnoreIRCEffects", IgnoreIRCEffects);
e.putBoolean("UseSmileys", UseSmileys);
e.putBoolean("EnableAutoComplete", EnableAutoComplete);
e.putBoolean("UseUPnP", UseUPnP);
e.putBoolean("UseIdent", UseIdent);
e.putBoolean("UseLANIP", UseLANIP);
e.putBoolean("RunOnUI",RunOnUI);

e.putString("KickReason",KickReason);

// commit writes synchronously and returns a success flag, which is ignored here.
e.commit();
}

public static void Load(Context ct)
{
SharedPreferences sp=ct.getSharedPreferences("brivera",Context.MODE_PRIVATE);

// Name keys fall back to empty strings rather than to the field initializers.
Nick=sp.getString("nick","");
AltNick=sp.getString("altnick","");
User=sp.getString("user","");
Name=sp.getString("name","");

CTheme=sp.getInt("CTheme",0);
LanguageIndex=sp.getInt("LanguageIndex",0);

// Func values fall back to their current values, so they are unchanged when the key is absent.
Func.FontNameUse=sp.getString("font",Func.FontNameUse);
Func.Favorites=sp.getString("favorites",Func.Favorites);

Func.DefaultFontSize=sp.getInt("fs1", Func.DefaultFontSize);
Func.DefaultFontSizeList=sp.getInt("fs2", Func.DefaultFontSizeList);

CombineMessages=sp.getBoolean("CombineMessages", CombineMessages);
TimeStamp=sp.getBoolean("TimeStamp", TimeStamp);
RejoinOnKick=sp.getBoolean("RejoinOnKick", RejoinOnKick);
UseNotifications=sp.getBoolean("UseNotifications", UseNotifications);
IgnoreIRCEffects=sp.getBoolean("IgnoreIRCEffects", IgnoreIRCEffects);
UseSmileys=sp.getBoolean("UseSmileys", UseSmileys);
EnableAutoComplete=sp.getBoolean("EnableAutoComplete", EnableAutoComplete);
UseUPnP=sp.getBoolean("UseUPnP", UseUPnP);
UseIdent=sp.getBoolean("UseIdent", UseIdent);
UseLANIP=sp.getBoolean("UseLANIP", UseLANIP);
RunOnUI=sp.getBoolean("RunOnUI", RunOnUI);

KickReason=sp.getString("KickReason",KickReason);
}}
