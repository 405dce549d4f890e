/*
 * Purchase prompt screen: one handler opens the store link held in a string resource and closes
 * the screen, the other only closes it.
 */
package com.valdetro.oneclickhdr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class cPurchase extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
	}
	
	public void startPurchaseInStore(View v)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_fullapplink)));
		startActivity(i);
	    finish();
	}

	public void startMaybeLater(View v)
	{
	    finish();
	}
}
