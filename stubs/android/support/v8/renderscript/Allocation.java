// Stand-in for the support library's RenderScript Allocation: a block of ints in Java memory, one
// per element, or one ARGB colour per pixel when made from a bitmap.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

	public enum MipmapControl { MIPMAP_NONE }

	public static final int USAGE_SCRIPT = 1;

	private final Type mType;
	private final int[] mData;

	private Allocation(int x, int y) {
		mType = new Type(x, y);
		mData = new int[x * y];
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
		Allocation a = new Allocation(b.getWidth(), b.getHeight());
		b.getPixels(a.mData, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return a;
	}

	/**
	 * e is ignored and every cell holds one int, whereas the library sizes cells by the element.
	 */
	public static Allocation createSized(RenderScript rs, Element e, int count) {
		return new Allocation(count, 1);
	}

	public Type getType() {
		return mType;
	}

	public void copyFrom(int[] d) {
		copy1DRangeFrom(0, mData.length, d);
	}

	public void copy1DRangeFrom(int off, int count, int[] d) {
		System.arraycopy(d, 0, mData, off, count);
	}

	public void copyTo(int[] d) {
		System.arraycopy(mData, 0, d, 0, mData.length);
	}

	public void copyTo(Bitmap b) {
		b.setPixels(mData, 0, mType.getX(), 0, 0, mType.getX(), mType.getY());
	}
}
