// Stand-in for the GIS host's tools library: the host registers, initializes and then post-initializes each library.
package org.solvelin.tools.library;

public abstract class AbstractLibrary {

	private Class<?> api;

	public void registerAsImplementationOf(Class<?> api) {
		this.api = api;
	}

	protected abstract void doRegistration();

	protected abstract void doInitialize() throws LibraryException;

	protected abstract void doPostInitialize() throws LibraryException;

	public void initialize() throws LibraryException {
		doRegistration();
		doInitialize();
	}

	public void postInitialize() throws LibraryException {
		doPostInitialize();
	}
}
