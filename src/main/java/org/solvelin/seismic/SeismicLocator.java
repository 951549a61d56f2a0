package org.solvelin.seismic;

/**
 * Gives access to the seismic manager. The library registers the manager class; the single
 * instance is created on first use and returned on every later call.
 */
public class SeismicLocator {

	private static Class<? extends SeismicManager> managerClass;
	private static SeismicManager manager;

	public static void registerDriverManager(Class<? extends SeismicManager> clazz) {
		managerClass = clazz;
	}

	public static SeismicManager getDriverManager() {
		if (manager == null) {
			try {
				manager = managerClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create the seismic manager", e);
			}
		}
		return manager;
	}
}
