package org.solvelin.fmap.dal.store.seismic;

import org.solvelin.fmap.dal.DataStoreParameters;

/**
 * Parameters of the store named "Seismic".
 */
public class SeismicStoreParameters implements DataStoreParameters {
}
