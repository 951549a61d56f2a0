// Stand-in for the GIS host's data access library.
package org.solvelin.fmap.dal.exception;

public class ValidateDataParametersException extends Exception {

	public ValidateDataParametersException(String storeName) {
		super(storeName);
	}
}
