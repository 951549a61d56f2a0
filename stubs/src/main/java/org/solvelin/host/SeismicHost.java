// Stand-in for the GIS host: starts the library as the host does and reads the files named on the
// command line with the parser that supports each.
package org.solvelin.host;

import java.io.File;
import java.util.List;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicLocator;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.AbstractParser;
import org.solvelin.seismic.impl.DefaultSeismicLibrary;
import org.solvelin.tools.dynobject.DynObject;

public class SeismicHost {

	public static void main(String[] args) throws Exception {
		DefaultSeismicLibrary library = new DefaultSeismicLibrary();
		library.initialize();
		library.postInitialize();
		SeismicManager manager = SeismicLocator.getDriverManager();
		System.out.println("Parsers: " + manager.getRegisteredParsers());
		for (String name : args) {
			File file = new File(name);
			AbstractParser parser = null;
			for (String parserName : manager.getRegisteredParsers()) {
				Parser candidate = manager.createParser(parserName);
				if (candidate.isFileSupported(file)) {
					parser = (AbstractParser) candidate;
					break;
				}
			}
			if (parser == null) {
				System.out.println(file + ": no parser supports this file");
				continue;
			}
			System.out.println(file + ": " + parser.getName());
			System.out.println("  metadata: " + parser.getMetadataInfo(file));
			IProjection projection = parser.getProjection();
			System.out.println("  projection: " + (projection == null ? "none" : projection.getCode()));
			List<DynObject> rows;
			try {
				rows = manager.createFileParser(file, parser);
			} catch (RuntimeException e) {
				System.out.println("  " + e.getMessage() + " (" + e.getCause() + ")");
				continue;
			}
			for (DynObject row : rows) {
				StringBuilder text = new StringBuilder("  row:");
				String field;
				for (int i = 0; (field = parser.getFieldDefinitionName(i)) != null; i++) {
					Object value = row.getDynValue(field);
					if (value instanceof Point) {
						text.append(" GEOM x=").append(((Point) value).getX()).append(" y=").append(((Point) value).getY());
					} else {
						text.append(" ").append(field).append("=").append(value);
					}
				}
				System.out.println(text);
			}
		}
	}
}
