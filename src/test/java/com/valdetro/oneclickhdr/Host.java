package com.valdetro.oneclickhdr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** What the device does for the app in these tests: starting activities, time passing, touches, the camera. */
class Host {

	/** The camera device: its shutter hands over the picture the test set, and it can be out of order. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		static byte[] sPicture;
		static boolean sBroken;

		@Implementation
		protected static Camera open() {
			// Fails as a camera held by another app would.
			if (sBroken) throw new RuntimeException("camera in use");
			return ShadowCamera.open();
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the jpeg callback is called, with sPicture and a null camera; shutter and raw
			// are never called.
			jpeg.onPictureTaken(sPicture, null);
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity the manifest declares as the launcher, as the home screen does. */
	static Activity launch() throws Exception {
		return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	/** Starts the activity that {@code from} asked for last, or returns null when it asked for none. */
	static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume until visible.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The screen the splash opens after its 2 s. */
	static Activity afterSplash() throws Exception {
		Activity splash = launch();
		// Lets the splash's 2 s timer fire on the paused main looper.
		wait(2000);
		return follow(splash);
	}

	/** The camera screen, reached from the launcher with the terms accepted, on a camera that can auto-focus. */
	static cPhotoApp cameraScreen() throws Exception {
		// The accepted terms make the splash skip the terms screen.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("EULA", true).commit();
		// Parameters set on any opened camera are seen by the app's camera too, which these tests
		// rely on.
		Camera.open().getParameters().set("focus-mode-values", "auto");
		// Gives every data source a default MediaInfo; without a provider ShadowMediaPlayer
		// rejects sources it does not know.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return (cPhotoApp) afterSplash();
	}

	/** Presses the shutter with the camera seeing {@code picture}, and waits for the viewer. */
	static void capture(cPhotoApp app, Bitmap picture) throws Exception {
		shutter(app, picture);
		// 1.5 s runs the delayed steps; then the loop polls for up to about 5 s of real time, as
		// processing runs off the main thread.
		wait(1500);
		for (int i = 0; i < 500 && !app.mViewing; i++) {
			Thread.sleep(10);
			wait(0);
		}
		assertTrue(app.mViewing);
	}

	/** Presses the shutter with the camera seeing {@code picture}, and lets the camera focus. */
	static void shutter(cPhotoApp app, Bitmap picture) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 100 keeps the decoded photo close to the picture, but JPEG is still lossy.
		picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		DeviceCamera.sPicture = jpeg.toByteArray();
		Camera camera = ReflectionHelpers.getField(app, "mCamera");
		touch(app.findViewById(R.id.btThird), MotionEvent.ACTION_DOWN);
		// The shutter touch starts auto-focus; the test reports success by hand.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	static void wait(int ms) {
		// Advances the looper's clock and runs what falls due; wait(0) runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, int... actions) {
		for (int action : actions) {
			// Touches land at 0,0 with down time and event time both now.
			v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
		}
	}

	/** Taps the button that shows {@code word}. */
	static void tap(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// Every Button with the word is clicked, and views of other kinds are skipped.
			if (v instanceof Button) v.performClick();
		}
	}
}
