package com.valdetro.oneclickhdr;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

/**
 * Histogram kernel: adds every pixel to bin 0..255 of its brightness in the 256 bins of its tile
 * in gOutarray. The image is left as it is.
 */
public class ScriptC_histogram extends cTileKernel {

	public ScriptC_histogram(RenderScript rs, Resources resources, int resourceID) {
		super(rs, resources, resourceID);
	}

	public void set_gScript(ScriptC_histogram script) {
	}

	public void invoke_filter() {
		int w = mIn.getType().getX();
		int[] pixels = new int[w * mIn.getType().getY()];
		int[] bins = new int[mDivision * mDivision * 256];
		mIn.copyTo(pixels);
		// Counting starts from what gOutarray already holds, so counts add up over calls unless it
		// was cleared.
		mOutarray.copyTo(bins);
		for (int i = 0; i < pixels.length; i++) {
			// Row i / w and column i % w pick the tile. With tileW and tileH 40 and division 4,
			// pixel 45 of row 90 lands in tile 2 * 4 + 1 = 9.
			int tile = (i / w / mTileH) * mDivision + (i % w) / mTileW;
			bins[tile * 256 + brightness(pixels[i])]++;
		}
		mOutarray.copyFrom(bins);
	}
}
