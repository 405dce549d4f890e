/*
 * Opens a remote page of example pictures inside a WebView, allowing vertical but not horizontal
 * scrolling.
 */
package com.valdetro.oneclickhdr;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class cExampleScreen extends Activity {
	   
   WebView mWebView;
	   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.examplescreen);
      
      // Find the WebView that shows the example pictures
      mWebView = findViewById(R.id.webViewExamples);
      
	  // JavaScript is enabled before loading, since these settings apply to the page loaded
	  // afterwards.
	  mWebView.getSettings().setJavaScriptEnabled(true); 
	  mWebView.setVerticalScrollBarEnabled(true);
	  mWebView.setHorizontalScrollBarEnabled(false);
	          
	  mWebView.loadUrl("https://www.instagram.com/explore/tags/tt_oneclickhdr/");
   }
 
}
