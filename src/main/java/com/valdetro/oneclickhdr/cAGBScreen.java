/*
 * Shows the terms text, from the same string resource the first-run acceptance screen uses,
 * without any accept or decline step.
 */
package com.valdetro.oneclickhdr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class cAGBScreen extends Activity {
	
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.agbimpressum);
	      
          TextView tv = findViewById(R.id.agbtext);

          tv.setText(getString(R.string.agb1));
       }
	       
	 
}
