// Stand-in for the GIS host's data access library.
package org.solvelin.fmap.dal.exception;

public class ProviderNotRegisteredException extends Exception {

	public ProviderNotRegisteredException(String storeName) {
		super(storeName);
	}
}
