/*
 * Checks the first steps of the app. The splash opens the terms after 2 s. Accepting stores the
 * EULA flag and opens the camera now and on later starts. Declining leaves the flag unset, so the
 * terms come back. Pausing the splash early opens nothing.
 */
package com.valdetro.oneclickhdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static boolean accepted() {
		// Reads the flag that Accept writes, which is false while it has never been written.
		return PreferenceManager.getDefaultSharedPreferences(Host.context()).getBoolean("EULA", false);
	}

	@Test
	public void splashShowsTermsAfterTwoSecondsOnFirstUse() throws Exception {
		Activity splash = Host.launch();
		assertTrue(splash instanceof cOpeningScreen);
		// Nothing has started before the 2 s. Peek leaves any intent in place, so follow can still
		// find it later.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		Host.wait(2000);
		Activity terms = Host.follow(splash);
		assertTrue(terms instanceof cAGBFirstTime);
		assertTrue(splash.isFinishing());
		assertEquals(terms.getString(R.string.agb1), ((TextView) terms.findViewById(R.id.agbtext)).getText().toString());
	}

	@Test
	public void acceptOpensCameraNowAndAtNextStart() throws Exception {
		Activity terms = Host.afterSplash();
		Host.tap(terms, "Accept");
		assertTrue(accepted());
		assertTrue(terms.isFinishing());
		assertTrue(Host.follow(terms) instanceof cPhotoApp);

		// The next launch skips the terms because the flag is now set.
		assertTrue(Host.afterSplash() instanceof cPhotoApp);
	}

	@Test
	public void declineClosesTermsAndShowsThemAgainAtNextStart() throws Exception {
		Activity terms = Host.afterSplash();
		Host.tap(terms, "Decline");
		assertTrue(terms.isFinishing());
		assertNull(shadowOf(terms).getNextStartedActivity());
		assertFalse(accepted());

		assertTrue(Host.afterSplash() instanceof cAGBFirstTime);
	}

	@Test
	public void leavingTheSplashEarlyOpensNothing() {
		ActivityController<cOpeningScreen> splash = Robolectric.buildActivity(cOpeningScreen.class).setup();
		// The splash is paused before its 2 s run out, so it finishes and starts nothing when the
		// time passes.
		splash.pause();
		Host.wait(2000);
		assertTrue(splash.get().isFinishing());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
