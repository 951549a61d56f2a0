package org.solvelin.seismic;

import org.solvelin.tools.library.AbstractLibrary;

/**
 * The seismic API library, which DefaultSeismicLibrary implements.
 */
public abstract class SeismicLibrary extends AbstractLibrary {
}
