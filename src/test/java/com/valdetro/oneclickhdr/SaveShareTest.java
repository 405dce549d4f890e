/*
 * Checks saving and sharing of the shown photo, and the daily limit on saves. A save writes a JPEG
 * named by mTimeStamp under the public pictures folder, asks the media scanner to index it and
 * spends one of three daily saves. Once the three are spent, a save opens the purchase screen
 * instead. Sharing writes a temporary file and sends it through a chooser without spending a save.
 * The purchase screen's two buttons are checked for what they start and for keeping the same
 * camera.
 */
package com.valdetro.oneclickhdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
public class SaveShareTest {

	/**
	 * A 160 x 120 grey picture at 110..130, built once and used by the tests here.
	 */
	static final Bitmap PHOTO = CameraTest.picture(160, 120, 0, 110, 20);

	static File saved(String name) {
		// Files go to a folder in the public pictures directory, named by the timestamp plus .jpg,
		// or tmp.jpg for sharing.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HDR Camera/" + name);
	}

	static void save(cPhotoApp app) {
		// Save is the second button, pressed with a full down and up touch.
		Host.touch(app.findViewById(R.id.btSecond), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	@Test
	public void saveWritesTheTurnedPhotoAndCountsItOnce() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		// With mOrient at 90 the written file keeps the 160 x 120 shape of the picture taken.
		app.mOrient = 90;
		Host.capture(app, PHOTO);
		save(app);

		File file = saved(app.mTimeStamp + ".jpg");
		Bitmap written = BitmapFactory.decodeStream(new FileInputStream(file));
		assertEquals(160, written.getWidth());
		assertEquals(120, written.getHeight());
		assertEquals(app.getString(R.string.imagesaved), ShadowToast.getTextOfLatestToast());
		// The first broadcast asks the media scanner to index exactly the written file.
		Intent scan = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());
		// There are three saves a day, and one is spent.
		assertEquals(2, app.mSavingsLeft);

		assertTrue(file.delete());
		// Saving the same photo again rewrites the deleted file but spends nothing: updateCounter
		// with a change of 0 only reads the count, which is still 2.
		save(app);
		assertTrue(file.exists());
		assertEquals(2, cImageTools.updateCounter(app, 0));
	}

	@Test
	public void afterThreePhotosSaveOpensThePurchaseScreen() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		for (int i = 0; i < 3; i++) {
			Host.capture(app, PHOTO);
			save(app);
			Host.touch(app.findViewById(R.id.btThird), MotionEvent.ACTION_DOWN);
		}
		Host.capture(app, PHOTO);
		saved(app.mTimeStamp + ".jpg").delete(); // written by the third photo when taken in the same second
		save(app);
		// With the three saves spent, this save writes nothing, warns that none are left and
		// starts the purchase screen.
		assertFalse(saved(app.mTimeStamp + ".jpg").exists());
		assertEquals(app.getString(R.string.nosavingleft), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.follow(app) instanceof cPurchase);
	}

	@Test
	public void aNewDayGivesThreeSavesAgain() {
		// A past last date with 0 shots stored: the next call resets the count to 3, and a change
		// of -1 then leaves 2.
		PreferenceManager.getDefaultSharedPreferences(Host.context()).edit()
				.putString("LASTPICTUREDATE", "2020-01-01").putInt("SHOTSLEFT", 0).commit();
		assertEquals(3, cImageTools.updateCounter(Host.context(), 0));
		assertEquals(2, cImageTools.updateCounter(Host.context(), -1));
	}

	@Test
	public void shareSendsTheTemporaryFile() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		Host.capture(app, PHOTO);
		Host.touch(app.findViewById(R.id.btFirst), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(app.getString(R.string.postsubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.postdescription), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(saved("tmp.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(saved("tmp.jpg").exists());
		// Sharing leaves all three saves.
		assertEquals(3, app.mSavingsLeft);
	}

	@Test
	public void purchaseScreenBuysOrClosesAndTheCameraStays() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		Camera camera = ReflectionHelpers.getField(app, "mCamera");

		// On the camera screen, a down touch on the first or the second button leads to the
		// purchase screen.
		Host.touch(app.findViewById(R.id.btFirst), MotionEvent.ACTION_DOWN);
		// The pause and the later resume stand for the camera screen going behind the purchase
		// screen and coming back.
		new Instrumentation().callActivityOnPause(app);
		Activity purchase = Host.follow(app);
		Host.tap(purchase, "Buy the full version");
		Intent store = shadowOf(purchase).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(purchase.getString(R.string.google_fullapplink), store.getDataString());
		assertTrue(purchase.isFinishing());
		new Instrumentation().callActivityOnResume(app);

		Host.touch(app.findViewById(R.id.btSecond), MotionEvent.ACTION_DOWN);
		new Instrumentation().callActivityOnPause(app);
		purchase = Host.follow(app);
		Host.tap(purchase, "Maybe later");
		assertTrue(purchase.isFinishing());
		assertNull(shadowOf(purchase).getNextStartedActivity());
		new Instrumentation().callActivityOnResume(app);
		// Across this pause and resume the same camera stays open. The plain pause and resume in
		// CameraTest release and reopen it instead.
		assertSame(camera, ReflectionHelpers.getField(app, "mCamera"));
		assertFalse(shadowOf(camera).isReleased());
	}
}
