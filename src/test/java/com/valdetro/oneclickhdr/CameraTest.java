/*
 * Runs the camera screen end to end under Robolectric with Host's camera shadow. A generated grey
 * picture is JPEG-encoded and handed over by the shutter. The picture the app then shows is judged
 * by brightness statistics, not exact pixels, so tone mapping and rotation can be checked. The
 * tests also cover the button images after each switch, releasing and reopening the camera on
 * pause and resume, leaving in the middle of a capture, running out of memory, and a camera with
 * no fitting preview size.
 */
package com.valdetro.oneclickhdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
public class CameraTest {

	/** A device whose memory runs out when the photo is handed to RenderScript. */
	@Implements(Allocation.class)
	public static class NoMemory {
		@Implementation
		protected static Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage) {
			// Every bitmap allocation fails here. Only the test that lists this shadow in its
			// config gets it.
			throw new OutOfMemoryError();
		}
	}

	/** A w x h grey picture: the left {@code dark} columns at brightness 40, the rest at {@code level} plus up to {@code noise}. */
	static Bitmap picture(int w, int h, int dark, int level, int noise) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A fixed seed makes the noise, and so every asserted statistic, the same on each run.
		Random random = new Random(1);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// nextInt(noise + 1) gives 0..noise inclusive, so level 110 with noise 20 spreads
				// over 110..130, and noise 0 gives one flat level.
				int v = x < dark ? 40 : level + random.nextInt(noise + 1);
				b.setPixel(x, y, Color.rgb(v, v, v));
			}
		}
		return b;
	}

	/** Smallest, largest and mean brightness in the rows from {@code y0} to {@code y1}. */
	static int[] rows(Bitmap b, int y0, int y1) {
		// The minimum starts at 255 and the maximum at 0 so the first pixel sets both. The third
		// slot sums brightness and later becomes the mean.
		int[] r = {255, 0, 0};
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int v = cTileKernel.brightness(b.getPixel(x, y));
				r[0] = Math.min(r[0], v);
				r[1] = Math.max(r[1], v);
				r[2] += v;
			}
		}
		// This is an integer mean: for rows 0..16 of a 118-wide picture the sum is divided by 16 x
		// 118 = 1888.
		r[2] /= (y1 - y0) * b.getWidth();
		return r;
	}

	static Bitmap shown(cPhotoApp app) {
		// The viewer is read as an ImageView that is the first child of mPreview.
		return ((BitmapDrawable) ((ImageView) app.mPreview.getChildAt(0)).getDrawable()).getBitmap();
	}

	static int resource(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shutterShowsTheToneMappedPhotoTurnedAQuarter() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		Camera camera = ReflectionHelpers.getField(app, "mCamera");
		// The app chose preview and picture sizes 320 wide from what the camera offers.
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertEquals(320, camera.getParameters().getPictureSize().width);
		// The preview is laid out 3:4 in portrait: width x 4 equals height x 3, within 4 pixels of
		// rounding.
		assertEquals(app.mCameraPreview.getMeasuredWidth() * 4, app.mCameraPreview.getMeasuredHeight() * 3, 4);

		// The picture is 158 x 118, with the left 16 columns at 40 and the rest at 110..130.
		Host.capture(app, picture(158, 118, 16, 110, 20));

		Bitmap shown = shown(app);
		// Width and height swap because the photo is shown turned a quarter.
		assertEquals(118, shown.getWidth());
		assertEquals(158, shown.getHeight());
		int[] rest = rows(shown, 16, 158);
		assertTrue(rows(shown, 0, 16)[2] < rest[2] - 40); // the dark left edge is on top now
		// The input spread of 20 (110..130) is stretched to more than 60 by the tone mapping.
		assertTrue(rest[1] - rest[0] > 3 * 20);
		// Once the photo is shown the camera is released and the three buttons switch to the
		// viewer's images.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.slide3, resource(app.findViewById(R.id.btFirst)));
		assertEquals(R.drawable.slide7, resource(app.findViewById(R.id.btSecond)));
		assertEquals(R.drawable.slide1, resource(app.findViewById(R.id.btThird)));
	}

	@Test
	public void backToCameraPauseAndResume() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		Host.capture(app, picture(158, 118, 0, 110, 20));
		// ACTION_DOWN alone on the third button leaves the viewer and brings back the live preview
		// and the camera's button images.
		Host.touch(app.findViewById(R.id.btThird), MotionEvent.ACTION_DOWN);
		assertFalse(app.mViewing);
		assertTrue(app.mPreview.getChildAt(0) instanceof cCameraPreview);
		assertEquals(R.drawable.slide41, resource(app.findViewById(R.id.btFirst)));
		assertEquals(R.drawable.slide21, resource(app.findViewById(R.id.btSecond)));
		assertEquals(R.drawable.slide25, resource(app.findViewById(R.id.btThird)));

		Camera camera = ReflectionHelpers.getField(app, "mCamera");
		// Pausing releases the camera. Resuming opens a new Camera object instead of reusing the
		// released one.
		new Instrumentation().callActivityOnPause(app);
		assertTrue(shadowOf(camera).isReleased());
		new Instrumentation().callActivityOnResume(app);
		Camera reopened = ReflectionHelpers.getField(app, "mCamera");
		assertNotSame(camera, reopened);
		assertFalse(shadowOf(reopened).isReleased());
		assertTrue(app.mPreview.getChildAt(0) instanceof cCameraPreview);

		// When the camera fails to open, a newly created camera screen finishes at once. The flag
		// is static, so it is reset for the opens that follow.
		Host.DeviceCamera.sBroken = true;
		assertTrue(Robolectric.buildActivity(cPhotoApp.class).create().get().isFinishing());
		Host.DeviceCamera.sBroken = false;
	}

	@Test
	public void leavingWhileTheShutterWaitsOrThePhotoIsProcessed() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		// Leaving right after focus, before the 1.5 s that capture waits, must not leave the app
		// marked busy after returning.
		Host.shutter(app, picture(158, 118, 0, 110, 20));
		new Instrumentation().callActivityOnPause(app);
		Host.wait(1500);
		new Instrumentation().callActivityOnResume(app);
		assertFalse(app.mBusy);

		ArrayList<Runnable> processing = new ArrayList<>();
		// The AsyncTask's background work is queued here instead of run, so the pause falls
		// between taking the photo and finishing its processing.
		ShadowPausedAsyncTask.overrideExecutor(processing::add);
		Host.shutter(app, picture(158, 118, 0, 110, 20));
		Host.wait(1500);
		new Instrumentation().callActivityOnPause(app);
		// Running the queued processing after the pause, then idling the main looper, still ends
		// in the viewer.
		processing.get(0).run();
		Host.wait(0);
		assertTrue(app.mViewing);
	}

	@Test
	@Config(shadows = {Host.DeviceCamera.class, NoMemory.class})
	public void outOfMemoryWarnsAndCloses() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		// The RenderScript allocation fails, so the app warns with the memory error text and
		// finishes.
		Host.capture(app, picture(158, 118, 0, 110, 20));
		assertEquals(app.getString(R.string.memoryerror), ShadowToast.getTextOfLatestToast());
		assertTrue(app.isFinishing());
	}

	@Test
	public void flatStaysFlatAndUpsideDownModelTurnsTheOtherWay() throws Exception {
		cPhotoApp app = Host.cameraScreen();
		// The picture is a flat 120 with no noise, and the tone mapping must not invent contrast.
		Host.capture(app, picture(158, 118, 0, 120, 0));
		int[] all = rows(shown(app), 0, 158);
		assertTrue(all[1] - all[0] <= 2); // the last row and column of tiles are a little smaller


		// Left half darker: the darker half stays darker, and lands at the bottom on these models
		ShadowBuild.setModel("Nexus 5X");
		// Go back to the camera, then take a picture whose left 79 of 158 columns are at 40 and
		// the rest at 140.
		Host.touch(app.findViewById(R.id.btThird), MotionEvent.ACTION_DOWN);
		Host.capture(app, picture(158, 118, 79, 140, 0));
		// Every pixel in the bottom 79 rows must be darker than every pixel in the top 79 rows.
		assertTrue(rows(shown(app), 79, 158)[1] < rows(shown(app), 0, 79)[0]);
	}

	@Test
	public void noPreviewSizeLargeEnoughWarnsAndTakesTheFirst() throws Exception {
		// These parameters are fetched before the screen starts, and the preview sizes are set
		// here so the app sees only two.
		Camera.Parameters sizes = Camera.open().getParameters();
		sizes.set("preview-size-values", "176x144,160x120"); // no picture size has the first one's ratio
		cPhotoApp app = Host.cameraScreen();
		// The app warns with the camera problem text, takes the first listed preview size and
		// keeps a 320-wide picture size.
		assertEquals(app.getString(R.string.cameraproblem), ShadowToast.getTextOfLatestToast());
		assertEquals(176, sizes.getPreviewSize().width);
		assertEquals(320, sizes.getPictureSize().width);
	}
}
