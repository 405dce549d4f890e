/*
 * Checks where the camera screen's links lead. The top text opens the website or a feedback mail,
 * depending on mTopDisplay. The examples button opens a web page only while a network is
 * connected, and otherwise warns. The help screen's store, social and Impressum buttons open their
 * targets. Each result is read from the intent the activity started, through Robolectric's
 * shadows.
 */
package com.valdetro.oneclickhdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
public class LinksTest {

	@Test
	public void topTextOpensTheWebsiteOrTheFeedbackMail() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		TextView top = app.findViewById(R.id.btWebsite);
		// The top text shows the website line when mTopDisplay is 0 and the e-mail line otherwise.
		assertEquals(app.getString(app.mTopDisplay == 0 ? R.string.toptextwww : R.string.toptextemail), top.getText().toString());

		// Setting mTopDisplay directly picks which link the click opens, whatever the app chose at
		// start.
		app.mTopDisplay = 0;
		top.performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.photo-tools.example", web.getDataString());

		app.mTopDisplay = 1;
		top.performClick();
		// The mail comes wrapped in a chooser, and the SENDTO intent sits in the chooser's
		// EXTRA_INTENT.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@photo-tools.example", mail.getDataString());
		assertEquals("Feedback HDR Mood Pro", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void examplesOpenOnlineAndWarnOffline() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		// These same NetworkInfo objects are switched off further down, so both states reach the
		// app through them.
		NetworkInfo[] networks = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
		for (NetworkInfo n : networks) {
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE"); // as a device names them
		}
		ImageView examples = app.findViewById(R.id.btFourth);
		// The examples button acts on a full down and up touch and opens a screen holding a web
		// view.
		Host.touch(examples, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		Activity screen = Host.follow(app);
		WebView page = screen.findViewById(R.id.webViewExamples);
		assertEquals("https://www.instagram.com/explore/tags/tt_oneclickhdr/", shadowOf(page).getLastLoadedUrl());

		// With every network disconnected, the same touch starts nothing, puts the button image
		// back to slide9 and shows the Wi-Fi warning.
		for (NetworkInfo n : networks) shadowOf(n).setConnectionStatus(false);
		Host.touch(examples, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(R.drawable.slide9, CameraTest.resource(examples));
		assertEquals(app.getString(R.string.warningWIFI), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpLinksAndImpressum() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		Host.touch(app.findViewById(R.id.btFifth), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		Activity help = Host.follow(app);

		// The help screen's buttons react to ACTION_UP alone.
		Host.touch(help.findViewById(R.id.playstorebutton), MotionEvent.ACTION_UP);
		assertEquals(help.getString(R.string.google_playstorelink), shadowOf(help).getNextStartedActivity().getDataString());
		Host.touch(help.findViewById(R.id.facebookbutton), MotionEvent.ACTION_UP);
		assertEquals(help.getString(R.string.facebooklink), shadowOf(help).getNextStartedActivity().getDataString());

		// The Impressum button is found by its text and opens the terms screen showing the agb1
		// text.
		Host.tap(help, "Impressum");
		Activity impressum = Host.follow(help);
		assertTrue(impressum instanceof cAGBScreen);
		assertEquals(help.getString(R.string.agb1), ((TextView) impressum.findViewById(R.id.agbtext)).getText().toString());
	}
}
