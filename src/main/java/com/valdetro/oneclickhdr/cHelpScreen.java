/*
 * Help screen with two image buttons that open external links via ACTION_VIEW intents built from
 * string resources, plus a View-taking handler that opens the read-only terms screen. Every
 * activity start is wrapped so that a failure, such as no app able to handle a link, is ignored
 * and this screen stays open.
 */
package com.valdetro.oneclickhdr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class cHelpScreen extends Activity {
	
	   
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.helpscreen);

	      ImageView imgViewPlayStoreButton = findViewById(R.id.playstorebutton);
	      
	      ImageView imgViewFacebookButton = findViewById(R.id.facebookbutton);
	      
          // Touch listeners fire on every touch event, so a link starts only when the finger lifts.
          imgViewPlayStoreButton.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {

               	// The intent is built on every touch event, but only ACTION_UP starts it, so one
               	// tap opens the link once.
               	Intent i = new Intent(Intent.ACTION_VIEW,
        				  Uri.parse(getString(R.string.google_playstorelink)));

        				try {
        				   if(event.getAction()==MotionEvent.ACTION_UP)startActivity(i);
        				} catch (Exception e) {
        				}
                // Returning true claims the gesture from ACTION_DOWN on, which is what lets the
                // later ACTION_UP arrive here.
                return true;
             }
          });
	      
          imgViewFacebookButton.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {

               	Intent i = new Intent(Intent.ACTION_VIEW,
        				  Uri.parse(getString(R.string.facebooklink)));

        				try {
        				   if(event.getAction()==MotionEvent.ACTION_UP)startActivity(i);
        				} catch (Exception e) {
        				}
                return true;
             }
          });
	      
	   }
	   
	   public void startImpressum(View view) {
	       Intent i = new Intent(getApplicationContext(), cAGBScreen.class);
			try {
			   startActivity(i);
			}catch (Exception e) { }
	   }		
	 
}
