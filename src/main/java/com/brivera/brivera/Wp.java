/*
 * A home-screen widget provider that shows the three most recent text lines held in the static str
 * array, plus an icon. UpdateString pushes a new line into that array, and GetViews builds the
 * widget views from it. onEnabled and onUpdate push those views to every instance of the widget
 * through its ComponentName. A new line appears only when GetViews runs again.
 */
package com.brivera.brivera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.RemoteViews;

public class Wp extends AppWidgetProvider { 
	
 @Override
 public void onDisabled(Context context) {
	 super.onDisabled(context);
 }
 @Override
 public void onEnabled(Context context) {
	 super.onEnabled(context);
	RemoteViews updateViews = GetViews(context);
	ComponentName thisWidget = new ComponentName(context, Wp.class);
	AppWidgetManager manager = AppWidgetManager.getInstance(context);
	manager.updateAppWidget(thisWidget, updateViews);
 }
 @Override
 public void onReceive(Context context, Intent intent) {
	 super.onReceive(context, intent);
 }
 @Override
 public void onDeleted(Context context, int[] appWidgetIds) {
	 super.onDeleted(context, appWidgetIds);
 }
/**
 * Null until the first UpdateString call; GetViews leaves the text views untouched while it is
 * null.
 */
public static String[] str=null;
 /**
  * Returns a 2x2 bitmap filled with the given colour, or null if creating it throws.
  */
 public static Bitmap getBackground(int bgcolor) {
	Bitmap b=null;
	try{
	int w = 2 ;
	int h = 2  ;
	Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
	b = Bitmap.createBitmap(w, h, conf);
	Canvas c=new Canvas(b);
	c.drawColor(bgcolor);
	}catch(Exception e){b=null;}
	return b;
 							}
	// keeps the three most recent lines, newest first
	public static void UpdateString(String s){
	   if (str==null){
		   str=new String[3];
		   str[0]=new String();
		   str[1]=new String();
		   str[2]=new String();
	   }
	   // Copying slot 1 to 2 before slot 0 to 1 keeps the older line from being overwritten.
	   str[2]=str[1];
	   str[1]=str[0];
	   str[0]=new String(s);
	}
   
	 public static RemoteViews GetViews(Context context) {
		 String packageName = context.getPackageName();
		
		 RemoteViews updateViews = new RemoteViews(packageName, R.layout.wp);
		// Text colour is set to black on every build.
		updateViews.setTextColor(R.id.r1, Color.BLACK);
		updateViews.setTextColor(R.id.r2, Color.BLACK);
		updateViews.setTextColor(R.id.r3, Color.BLACK);
		
		if (str!=null){
			updateViews.setTextViewText(R.id.r1, str[0]);
			updateViews.setTextViewText(R.id.r2, str[1]);
			updateViews.setTextViewText(R.id.r3, str[2]);
		}
		
		updateViews.setImageViewResource(R.id.r_image, R.drawable.tirc);
		
		return updateViews;
	 }
 @Override
 public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	RemoteViews updateViews = GetViews(context);
	ComponentName thisWidget = new ComponentName(context, Wp.class);
	// The given appWidgetIds are not used; all instances are updated through the component.
	appWidgetManager.updateAppWidget(thisWidget, updateViews);
 }
}
