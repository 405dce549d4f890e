/*
 * Static bitmap helpers that load an image scaled to fit a box, rotate by quarter turns, save as
 * JPEG into an app-named public pictures folder, and keep a per-day shot counter in default shared
 * preferences. Loading reads the same data twice: the first stream decodes only the bounds,
 * computeScaling turns them into a power-of-two sample size plus a fine factor, and the second
 * stream decodes at that size before a matrix applies the fine factor.
 */
package com.valdetro.oneclickhdr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class cImageTools {
	
	static Bitmap rotateBitmap90(Bitmap sourceBitmap, boolean ccw) {	
	
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		
		Bitmap targetBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Matrix matrix = new Matrix();
		
// This solution works - but not totally clear why
		matrix.setTranslate(-(w - h) / 2,-(h - w) / 2);
		// The translate above moves the source center onto the target center, then the turn
		// happens about that point. Example: w=400, h=300 gives a shift of (-50, 50), moving
		// center (200,150) to (150,200), the center of the 300x400 target.
		if (ccw) matrix.postRotate(-90, h/2, w/2);
		if (!ccw) matrix.postRotate(90, h/2, w/2);
		
		canvas.drawBitmap(sourceBitmap, matrix, null);
		
		return targetBitmap;
	}
	
	static Bitmap rotateBitmap180(Bitmap sourceBitmap) {	
	
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		
		Bitmap targetBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Matrix matrix = new Matrix();

		// A half turn about the center maps the image onto the same w x h area, so unlike the
		// quarter turn no shift is needed.
		matrix.postRotate(180,w/2,h/2);		
		canvas.drawBitmap(sourceBitmap, matrix, null);
		
		return targetBitmap;
	}	
	
	//----------------------------------------------------------


	static float[] computeScaling(int origWidth, int origHeight, int fitInWidth, int fitInHeight){
		// Image data only gets loaded during a later phase - calculate relation
		// of original image dataSize to image dataSize that must be re-scaled.
		// Returns a power-of-two sample size and the remaining fine scale factor.

			
			float downSampleW = 1f;
			float downSampleH = 1f;
			if (fitInWidth>0)
					downSampleW = (float)origWidth / (float)fitInWidth;
			if (fitInHeight>0)		
					downSampleH = (float)origHeight / (float)fitInHeight;

			float factor = Math.max(downSampleW, downSampleH);

			// Prepare scaling to have better quality
			float factorCoarse = (float)Math.max(Math.floor( Math.pow(2,(Math.floor(Math.log(factor)/Math.log(2)))) ),1);
			// Example: 3000x2000 into 1000x1000 gives factor 3, coarse 2 (largest power of two not
			// above 3) and fine 0.667, so decoding at half size yields 1500x1000, then 1000x667. A
			// factor below 1 gives coarse 1 and a fine factor above 1, which enlarges.
			float factorFine = factorCoarse/factor;
			
			return new float[]{factorCoarse, factorFine};
	}

	
	static Bitmap loadBitmapFromByteArray(byte[] array, int fitInWidth, int fitInHeight) {	
		
		Bitmap bitmap;
		try {
			// Two streams over one array because the bounds pass consumes the first; any exception
			// returns null.
			InputStream	inStream = new ByteArrayInputStream(array); 
			InputStream	secondStream = new ByteArrayInputStream(array); 
			bitmap = loadBitmapFromInputStream(inStream, secondStream, fitInWidth, fitInHeight);
			inStream.close();
			secondStream.close();
		
		}catch(Exception e){
			return null;
		}
		return bitmap;	
	}	

	static Bitmap loadBitmapFromUri(Context ctx, Uri selectedImageUri, int fitInWidth, int fitInHeight) {	
		
		Bitmap bitmap;
		try {
		InputStream	inStream = ctx.getContentResolver().openInputStream(selectedImageUri);
		InputStream	secondStream = ctx.getContentResolver().openInputStream(selectedImageUri);
		bitmap = loadBitmapFromInputStream(inStream,secondStream, fitInWidth, fitInHeight);
		
		inStream.close();
		secondStream.close();
		
		}catch(Exception e){
			return null;
		}
		return bitmap;	
	}	

	
	static Bitmap loadBitmapFromInputStream(InputStream inStream,InputStream secondStream, int fitInWidth, int fitInHeight) {	
		
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		// With inJustDecodeBounds set, this fills only outWidth and outHeight; no pixels are
		// decoded.
		Bitmap bmLoaded = BitmapFactory.decodeStream(inStream, null, options);		
		
		float[] scaling = new float[]{1f,1f};
		
		// Do not scale if neither height nor width are set to a positive value
		if ((fitInHeight>0)&&(fitInWidth>0)) {
			scaling = computeScaling(options.outWidth,options.outHeight, fitInWidth, fitInHeight);
		}
		
		
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Already a power of two, so BitmapFactory uses it as is; 1 decodes at full size.
		options.inSampleSize = (int)scaling[0];  

		Bitmap bmFinalSize = null;

		bmLoaded = BitmapFactory.decodeStream(secondStream, null, options);	
		
		// Do the final resize
		if (scaling[1]==1f) bmFinalSize = bmLoaded;
		else
		{
			Matrix matrix = new Matrix();			
			matrix.postScale(scaling[1], scaling[1]);
			bmFinalSize = Bitmap.createBitmap(bmLoaded, 0, 0, bmLoaded.getWidth(), bmLoaded.getHeight(), matrix, false);

		}
		
		return bmFinalSize;
	}	
	
	
	static String saveImage(Context ctx, String filen, Bitmap bmToSave, int rotate) {

		String absFilen = getExternalDirName(ctx)+filen;

		// Only 90, 180 and 270 rotate; 90 turns clockwise, 270 counterclockwise, and any other
		// value saves the bitmap unchanged.
		Bitmap bmFinished = bmToSave;
		
		// Rotate if demanded
		if (rotate == 90 ) bmFinished = rotateBitmap90(bmToSave,false);
		if (rotate == 270) bmFinished = rotateBitmap90(bmToSave,true);
		if (rotate == 180) bmFinished = rotateBitmap180(bmToSave);
		
		try {

			FileOutputStream fos = new FileOutputStream(new File(absFilen));
			bmFinished.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			return null;
		}
		// Reached only after a successful write; the scan broadcast lets gallery apps index the
		// new file. Write failures return null instead of a path.
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
				Uri.fromFile(new File(absFilen))));   
		return absFilen;
	}


	/* Returns the app's public pictures directory (with trailing separator), creating it if needed; null on failure */
	static String getExternalDirName(Context ctx) {

		// Get a top level public Dir Object for the dedicated storage of pictures
		File myFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				ctx.getResources().getString(R.string.appname));

		if (!myFileDir.exists())
		{
			if (!myFileDir.mkdirs()){
				return null;
			}
		}
		return myFileDir.getPath() + File.separator; 
	}


	
	/**
	 * Adds increment (negative to spend a shot) to the stored count and returns the sum. On the
	 * first call of a later calendar day the count first resets to 3 and the stored date advances;
	 * e.g. 1 left yesterday, increment -1 today gives 2.
	 */
	static int updateCounter(Context ctx, int increment) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currDate = sdf.format(new Date());
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		String prevDate = sharedPreferences.getString("LASTPICTUREDATE", "2000-01-01");
		int savingsLeft = sharedPreferences.getInt("SHOTSLEFT", 3); // 3 images per day allowd!
		SharedPreferences.Editor editor = sharedPreferences.edit();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing the formatted strings back compares whole days, ignoring time of day.
		try {
			Date currDateObj = format.parse(currDate);
			Date prevDateObj = format.parse(prevDate);
			if (currDateObj.after(prevDateObj)){
				savingsLeft = 3;
				editor.putString("LASTPICTUREDATE",currDate);
			}
		} catch (Exception e) {
			//this can not happen...
		}	
		// Nothing bounds the sum, so it can fall below zero or exceed 3.
		savingsLeft = savingsLeft + increment;
		editor.putInt("SHOTSLEFT", savingsLeft);
		editor.apply();
		
		return savingsLeft;
	}
	

}
