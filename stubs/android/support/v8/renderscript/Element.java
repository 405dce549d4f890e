// Stand-in for the support library's RenderScript Element: only the 32 bit integer element that
// the histogram allocation is made of.
package android.support.v8.renderscript;

public class Element {

	public static Element I32(RenderScript rs) {
		return new Element();
	}
}
