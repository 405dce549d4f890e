package com.valdetro.oneclickhdr;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * What both kernels share: the grid of division x division tiles of tileW x tileH pixels, the
 * array of 256 ints per tile, and the image they read from gIn and write to gOut. The kernels
 * compute in Java, one pixel after the other.
 */
abstract class cTileKernel extends ScriptC {

	/**
	 * tileW and tileH must be set above zero before invoke_filter, because both kernels divide by
	 * them as ints and a zero throws ArithmeticException.
	 */
	int mTileW, mTileH, mDivision;
	Allocation mOutarray, mIn, mOut;

	cTileKernel(RenderScript rs, Resources resources, int resourceID) {
		super(rs, resources, resourceID);
	}

	public void set_tileW(int v) {
		mTileW = v;
	}

	public void set_tileH(int v) {
		mTileH = v;
	}

	public void set_division(int v) {
		mDivision = v;
	}

	public void bind_gOutarray(Allocation v) {
		mOutarray = v;
	}

	public void set_gIn(Allocation v) {
		mIn = v;
	}

	public void set_gOut(Allocation v) {
		mOut = v;
	}

	// A pixel's brightness is the largest of its red, green and blue values.
	static int brightness(int color) {
		// The result is always 0..255, so it indexes a tile's 256 bins directly.
		return Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)));
	}
}
