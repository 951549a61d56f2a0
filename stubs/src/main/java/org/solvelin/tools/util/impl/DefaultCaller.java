// Stand-in for the GIS host's tools library: no call is ever added to it here, so call() has nothing to run.
package org.solvelin.tools.util.impl;

import org.solvelin.tools.util.Caller;

public class DefaultCaller implements Caller {

	public boolean call() {
		return true;
	}
}
