// Stand-in for the GIS host's tools library.
package org.solvelin.tools.library;

public class LibraryException extends Exception {
}
