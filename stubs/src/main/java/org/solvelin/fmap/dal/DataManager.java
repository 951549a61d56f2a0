// Stand-in for the GIS host's data access library: keeps each store name with its parameters class and opens a plain
// store for parameters of that class.
package org.solvelin.fmap.dal;

import java.util.HashMap;
import java.util.Map;

import org.solvelin.fmap.dal.exception.InitializeException;
import org.solvelin.fmap.dal.exception.ProviderNotRegisteredException;
import org.solvelin.fmap.dal.exception.ValidateDataParametersException;
import org.solvelin.fmap.dal.feature.FeatureStore;

public class DataManager {

	private final Map<String, Class<? extends DataStoreParameters>> stores = new HashMap<String, Class<? extends DataStoreParameters>>();

	public void registerStore(String name, Class<? extends DataStoreParameters> parametersClass) {
		stores.put(name, parametersClass);
	}

	public DataStoreParameters createStoreParameters(String name)
			throws InitializeException, ProviderNotRegisteredException {
		try {
			return getParametersClass(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new InitializeException(name, e);
		}
	}

	public FeatureStore openStore(String name, DataStoreParameters parameters)
			throws ValidateDataParametersException, InitializeException, ProviderNotRegisteredException {
		if (!getParametersClass(name).isInstance(parameters)) {
			throw new ValidateDataParametersException(name);
		}
		return new FeatureStore(parameters);
	}

	private Class<? extends DataStoreParameters> getParametersClass(String name)
			throws ProviderNotRegisteredException {
		if (!stores.containsKey(name)) {
			throw new ProviderNotRegisteredException(name);
		}
		return stores.get(name);
	}
}
