// Stand-in for the support library's RenderScript Type: the width and height of an allocation.
package android.support.v8.renderscript;

public class Type {

	private final int mX, mY;

	Type(int x, int y) {
		mX = x;
		mY = y;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
