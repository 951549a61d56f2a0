/*
 * Registers this implementation of the seismic library and wires it into the data layer.
 * Initialization registers DefaultSeismicManager with the locator and the "Seismic" store
 * parameters with the data manager. Post-initialization then fetches that manager and registers
 * one prototype of each of the eight parsers. Parsers are keyed by their getName, so two parsers
 * with the same name would leave only the one registered last.
 */
package org.solvelin.seismic.impl;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.store.seismic.SeismicStoreParameters;
import org.solvelin.seismic.SeismicLibrary;
import org.solvelin.seismic.SeismicLocator;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.parser.CADParser;
import org.solvelin.seismic.impl.parser.GEOGParser;
import org.solvelin.seismic.impl.parser.H19Parser;
import org.solvelin.seismic.impl.parser.P190Parser;
import org.solvelin.seismic.impl.parser.PTOParser;
import org.solvelin.seismic.impl.parser.R06Parser;
import org.solvelin.seismic.impl.parser.RPSParser;
import org.solvelin.seismic.impl.parser.UKOOA84Parser;
import org.solvelin.tools.library.AbstractLibrary;
import org.solvelin.tools.library.LibraryException;
import org.solvelin.tools.util.Caller;
import org.solvelin.tools.util.impl.DefaultCaller;

public class DefaultSeismicLibrary extends AbstractLibrary {

	@Override
	public void doRegistration() {
		registerAsImplementationOf(SeismicLibrary.class);

	}

	@Override
	protected void doInitialize() throws LibraryException {
		// This must run before doPostInitialize, which fetches the manager from the same locator
		// to register the parsers.
		SeismicLocator.registerDriverManager(DefaultSeismicManager.class);
		DALLocator.getDataManager().registerStore("Seismic", SeismicStoreParameters.class);
	}

	@Override
	protected void doPostInitialize() throws LibraryException {
		Caller caller=new DefaultCaller();
		caller.call();
		// Register the available parsers
		SeismicManager manager= SeismicLocator.getDriverManager();
		manager.registerParser(new UKOOA84Parser(manager));
		manager.registerParser(new RPSParser(manager));
		manager.registerParser(new R06Parser(manager));
		manager.registerParser(new H19Parser(manager));
		manager.registerParser(new GEOGParser(manager));
		manager.registerParser(new PTOParser(manager));
		manager.registerParser(new P190Parser(manager));
		manager.registerParser(new CADParser(manager));

	}

}
