/*
 * Full-screen activity that localizes itself, then loads the bundled help page from the app's
 * assets into its web view if the layout has one.
 */
package com.brivera.brivera;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Help extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Func.Localize(this); 

    	setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.help);
    	
    	WebView wb=(WebView)findViewById(R.id.web1);
    	if (wb!=null)
    		wb.loadUrl("file:///android_asset/html/help.htm");
    	
     }
}
