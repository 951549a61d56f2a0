// Stand-in for the GIS host's tools library.
package org.solvelin.tools.service;

public interface Service {
}
