package com.valdetro.oneclickhdr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

// Show agb screen first time asking for user acceptance, 
// once accepted EULA flag will be set and we do only see the screen once


public class cAGBFirstTime extends Activity {
	
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.agbfirsttime);
	      
          TextView tv = findViewById(R.id.agbtext);

          tv.setText(getString(R.string.agb1));
       }

	public void onAccept(View view) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// The "EULA" key is the same flag cOpeningScreen reads to skip this screen on later
		// launches.
		editor.putBoolean("EULA", true);
		editor.apply();
		
		// Show the photo screen
		Intent nextScreen = new Intent(getApplicationContext(), cPhotoApp.class);
		startActivity(nextScreen); 
		
		System.gc();  // try to minimize memory overload for older devices
		finish();
	}	
	
	/**
	 * Declining only closes this screen; the flag stays unset, so the screen shows again on the
	 * next start.
	 */
	public void onDecline(View view) {
		finish();
	}	   
	 
}
