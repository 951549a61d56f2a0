// Stand-in for the GIS host's data access library: only the members this library calls.
package org.solvelin.fmap.dal;

public class DALLocator {

	private static final DataManager dataManager = new DataManager();

	public static DataManager getDataManager() {
		return dataManager;
	}
}
