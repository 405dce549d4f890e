package com.valdetro.oneclickhdr;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher activity and prints each screen it reaches (README: start). */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = Host.launch();
		while (screen != null) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			// 2 s per screen lets the splash's timer fire; the loop ends at the first screen that
			// starts none.
			Host.wait(2000);
			screen = Host.follow(screen);
		}
	}
}
