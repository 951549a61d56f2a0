// Stand-in for the GIS host's data access library.
package org.solvelin.fmap.dal.exception;

public class InitializeException extends Exception {

	public InitializeException(String storeName, Throwable cause) {
		super(storeName, cause);
	}
}
