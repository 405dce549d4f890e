// Stand-in for the support library's RenderScript, which is not served and has no runtime on the
// JVM: the context object the kernels are created with; the kernels themselves run in Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

	public static RenderScript create(Context ctx) {
		return new RenderScript();
	}

	/**
	 * Releases nothing, unlike the library's destroy.
	 */
	public void destroy() {
	}
}
