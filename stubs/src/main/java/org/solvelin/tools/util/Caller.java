// Stand-in for the GIS host's tools library: runs the calls added to it.
package org.solvelin.tools.util;

public interface Caller {

	public boolean call();
}
