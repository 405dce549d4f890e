// Stand-in for the support library's RenderScript ScriptC, the base class of compiled kernels: on
// the JVM no kernel code is loaded from the resource, the subclasses compute in Java.
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC {

	/**
	 * Loads no kernel from resourceID, unlike the library.
	 */
	protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
	}

	public void destroy() {
	}
}
