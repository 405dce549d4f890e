package com.valdetro.oneclickhdr;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v8.renderscript.RenderScript;

/**
 * Tone mapping kernel: gOutarray holds each tile's clipped cumulative histogram. A pixel's
 * brightness is mapped through the curves of the (up to four) tiles whose centres surround it,
 * each scaled to 0..255 by its tile's total, and the results are blended bilinearly by the
 * pixel's distance to those centres; beyond the outer centres the nearest tiles count. Red, green
 * and blue are scaled so the brightness becomes the new value; alpha is kept.
 */
public class ScriptC_hdrfunction extends cTileKernel {

	public ScriptC_hdrfunction(RenderScript rs, Resources resources, int resourceID) {
		super(rs, resources, resourceID);
	}

	/**
	 * set_gScript stores nothing; the kernel reads only the fields of cTileKernel.
	 */
	public void set_gScript(ScriptC_hdrfunction script) {
	}

	public void invoke_filter() {
		int w = mIn.getType().getX();
		int h = mIn.getType().getY();
		int[] pixels = new int[w * h];
		int[] cum = new int[mDivision * mDivision * 256];
		mIn.copyTo(pixels);
		mOutarray.copyTo(cum);
		for (int y = 0; y < h; y++) {
			// Tile rows whose centres lie above and below the pixel, and its weight towards the lower one
			float fy = (float) y / mTileH - 0.5f;
			int ty = (int) Math.floor(fy);
			float wy = fy - ty;
			// Tile rows are clamped to 0..(h - 1) / tileH, the last one holding pixels. With h 158
			// and tileH 40 that is 3, so above the first centre or below the last one both rows
			// are the same tile.
			int row0 = nearestTile(ty, (h - 1) / mTileH) * mDivision;
			int row1 = nearestTile(ty + 1, (h - 1) / mTileH) * mDivision;
			for (int x = 0; x < w; x++) {
				float fx = (float) x / mTileW - 0.5f;
				int tx = (int) Math.floor(fx);
				float wx = fx - tx;
				int col0 = nearestTile(tx, (w - 1) / mTileW);
				int col1 = nearestTile(tx + 1, (w - 1) / mTileW);

				int c = pixels[y * w + x];
				int v = brightness(c);
				// A black pixel keeps its value, since the factor below divides by v.
				if (v == 0) continue;
				float top = (1 - wx) * map(cum, row0 + col0, v) + wx * map(cum, row0 + col1, v);
				float bottom = (1 - wx) * map(cum, row1 + col0, v) + wx * map(cum, row1 + col1, v);
				// With v 100 and a blended value of 150 the factor is 1.5, so the largest channel
				// becomes 150 and the others keep their ratio to it.
				float factor = ((1 - wy) * top + wy * bottom) / v;
				pixels[y * w + x] = Color.argb(Color.alpha(c), Math.round(Color.red(c) * factor),
						Math.round(Color.green(c) * factor), Math.round(Color.blue(c) * factor));
			}
		}
		mOut.copyFrom(pixels);
	}

	// Only tiles that hold pixels count: 0 up to the tile of the last row or column.
	private static int nearestTile(int tile, int last) {
		return Math.max(0, Math.min(tile, last));
	}

	private static float map(int[] cum, int tile, int v) {
		// Bin v is scaled by the tile's value at bin 255, so 300 of 600 gives 127.5.
		return 255f * cum[tile * 256 + v] / cum[tile * 256 + 255];
	}
}
