// Stand-in for the GIS host's data access library: an opened store, holding the parameters it was opened with.
package org.solvelin.fmap.dal.feature;

import org.solvelin.fmap.dal.DataStoreParameters;

public class FeatureStore {

	private final DataStoreParameters parameters;

	public FeatureStore(DataStoreParameters parameters) {
		this.parameters = parameters;
	}

	public DataStoreParameters getParameters() {
		return parameters;
	}
}
