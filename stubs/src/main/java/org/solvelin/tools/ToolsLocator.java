// Stand-in for the GIS host's tools library: only the members this library calls.
package org.solvelin.tools;

import org.solvelin.tools.dynobject.DynObjectManager;

public class ToolsLocator {

	private static final DynObjectManager dynObjectManager = new DynObjectManager();

	public static DynObjectManager getDynObjectManager() {
		return dynObjectManager;
	}
}
