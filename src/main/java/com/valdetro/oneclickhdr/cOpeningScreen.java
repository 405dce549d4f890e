package com.valdetro.oneclickhdr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class cOpeningScreen extends Activity {
 
	Handler mHandler; 
	Runnable mRunnable;
	
	LinearLayout mLlScale; // Layout containing the logo, scaled
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.openingscreen2);
      
      mHandler = new Handler();
	  // After the splash delay, goes to the photo screen if the terms were accepted, otherwise to
	  // the terms screen.
	  mRunnable = new Runnable() {
		@Override
		public void run() {
			
	   		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	   		boolean bAlreadyAccepted 	= sharedPreferences.getBoolean("EULA", false);
	   		
	   		// Show the start screen: photo capturing to stack of images
	   		if (bAlreadyAccepted){
	   			Intent nextScreen = new Intent(getApplicationContext(), cPhotoApp.class);
	   			startActivity(nextScreen); 
	   			System.gc();  // try to minimize memory overload for older devices
				finish();
	   		}	
	   		
	   		// If terms of use have not yet been accepted, show the first time screen
	   		if (!bAlreadyAccepted){
	   			Intent nextScreen = new Intent(getApplicationContext(), cAGBFirstTime.class);
	   			startActivity(nextScreen); 
	   			System.gc();  // try to minimize memory overload for older devices
	   			finish();
	   		}	
		}
	  };

      // Delay is a little longer than the 1900 ms animation so the logo finishes scaling before
      // the switch.
      mHandler.postDelayed(mRunnable, 2000);
      mLlScale = findViewById(R.id.tvsplash);
      Animation animation = new ScaleAnimation(
    		  	0.9f, 1f, // Start and end values for the X axis scaling 90 - 100%
              	0.9f, 1f, // Start and end values for the Y axis scaling 90 - 100%
              	Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling is in center
              	Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling is in center
      animation.setDuration(1900);
      mLlScale.startAnimation(animation);
   }
   
   @Override
   public void onPause() {
	
	   super.onPause();
	   
	   // Leaving the splash cancels the pending switch and closes it, so no screen opens in the
	   // background.
	   mHandler.removeCallbacks(mRunnable);
	   finish();
	   
   }

   @Override
   public void onDestroy() {
	
	   super.onDestroy();
	   	   
	   // Repeats removal in case onDestroy comes without onPause having removed the callback.
	   mHandler.removeCallbacks(mRunnable);
	   mHandler = null;
	   mRunnable = null;
	   System.gc();
   }   
   
}
