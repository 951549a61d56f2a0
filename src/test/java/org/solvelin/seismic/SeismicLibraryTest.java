/*
 * Exercises the seismic library end to end: the library is started once, as the host starts it,
 * and every test goes through the single manager that this start registers. Tests ask that manager
 * for parser clones by name and run them on the sample files or on small files written into a
 * temporary folder. They then check the returned rows field by field and point by point. They also
 * cover file recognition, header metadata and the projection it sets, field definitions, and the
 * parameters the manager opens its feature store with.
 */
package org.solvelin.seismic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solvelin.fmap.crs.CRSFactory;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.seismic.impl.AbstractParser;
import org.solvelin.seismic.impl.DefaultSeismicLibrary;
import org.solvelin.seismic.impl.DefaultSeismicManager;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DynObject;
import org.solvelin.tools.dynobject.DynStruct;

/**
 * Each use of the library, started as the host starts it.
 */
public class SeismicLibraryTest {

	/**
	 * Set once in startLibrary and shared by every test; each test asks it for its own parser
	 * clones.
	 */
	static SeismicManager manager;

	/**
	 * JUnit gives each test a new empty folder, so files written by different tests never collide.
	 */
	@TempDir
	Path tmp;

	@BeforeAll
	static void startLibrary() throws Exception {
		// Order matters: after initialize and postInitialize the locator hands out a
		// DefaultSeismicManager, as the first test checks; called before initialize,
		// getDriverManager would find no registered class.
		DefaultSeismicLibrary library = new DefaultSeismicLibrary();
		library.initialize();
		library.postInitialize();
		manager = SeismicLocator.getDriverManager();
	}

	/**
	 * A relative path, resolved against the working directory, so the tests must run from the
	 * project root to find the samples.
	 */
	static File sample(String name) {
		return new File("src/test/resources/samples", name);
	}

	/**
	 * GEOM must hold a Point; coordinates are compared within 1e-9 because they come from parsed
	 * decimal text.
	 */
	static void assertPoint(DynObject row, double x, double y) {
		Point point = (Point) row.getDynValue("GEOM");
		assertEquals(x, point.getX(), 1e-9);
		assertEquals(y, point.getY(), 1e-9);
	}

	@Test
	void startRegistersTheManagerAndEveryParser() {
		assertTrue(manager instanceof DefaultSeismicManager);
		// A second lookup must return the cached instance, not build another manager.
		assertSame(manager, SeismicLocator.getDriverManager());
		// Set.of equality ignores order, so this checks exactly these eight names, no more and no
		// fewer.
		assertEquals(Set.of("UKOOA-84", "P1-90", "RPS-SPS", "UKOOA-R06", "UKOOA-H19", "UKOOA-GEOG",
				"UKOOA-PTO", "CAD"), manager.getRegisteredParsers());
	}

	@Test
	void createParserGivesAFreshCloneAndFailsOnAnUnknownName() {
		Parser first = manager.createParser("UKOOA-84");
		// Reading metadata sets the projection on this first clone; the second clone must still
		// have none, so clones do not share that state.
		first.getMetadataInfo(sample("line.uk"));
		Parser second = manager.createParser("UKOOA-84");
		assertNotSame(first, second);
		assertEquals("UKOOA-84", second.getName());
		assertNull(second.getProjection());
		// Callers should pass only names taken from getRegisteredParsers.
		assertThrows(NullPointerException.class, () -> manager.createParser("NONE"));
	}

	@Test
	void fileSupportIsByExtensionOrUkooa84HeaderKeys() throws Exception {
		// R06, H19 and GEOG decide by extension alone, so these files need not exist; each accepts
		// only its own extension, which is why H19 rejects a.r06.
		assertTrue(manager.createParser("UKOOA-R06").isFileSupported(new File("a.R06")));
		assertFalse(manager.createParser("UKOOA-H19").isFileSupported(new File("a.r06")));
		assertTrue(manager.createParser("UKOOA-GEOG").isFileSupported(new File("a.geog")));
		// UKOOA-84 looks into the header: its keys win over the extension.
		Path renamed = Files.copy(sample("line.uk").toPath(), tmp.resolve("line.txt"));
		// A .txt copy of the UKOOA-84 sample is still accepted, because the header content
		// decides.
		assertTrue(manager.createParser("UKOOA-84").isFileSupported(renamed.toFile()));
		// A TAPE VERSION key naming UKOOA-P1/84 is enough on its own, whatever the extension.
		Path tape = Files.writeString(tmp.resolve("tape.dat"), "H0100TAPE VERSION            UKOOA-P1/84\n");
		assertTrue(manager.createParser("UKOOA-84").isFileSupported(tape.toFile()));
		// A known key with another format's value is rejected, even with the .uk extension.
		Path other = Files.writeString(tmp.resolve("other.uk"), "H0100SEISMIC DATA UNLOADER   SEGY\n");
		assertFalse(manager.createParser("UKOOA-84").isFileSupported(other.toFile()));
		// A file with no header line is rejected.
		Path plain = Files.writeString(tmp.resolve("plain.txt"), "L101\n");
		assertFalse(manager.createParser("UKOOA-84").isFileSupported(plain.toFile()));
	}

	@Test
	void ukooa84SkipsHeadersAndShortLinesAndStopsAtEof() {
		// The sample has header lines and short lines besides the data, yet only two rows come
		// back, so neither kind gives a row.
		List<DynObject> rows = manager.createFileParser(sample("line.uk"), manager.createParser("UKOOA-84"));
		assertEquals(2, rows.size());
		// Values stay as text, exactly as they appear in their columns: the longitude keeps its
		// hemisphere letter. Only GEOM is numeric.
		assertEquals("1001", rows.get(0).getDynValue("estaca"));
		assertEquals("0702010.50W", rows.get(0).getDynValue("Longitud"));
		assertEquals("123.4", rows.get(0).getDynValue("Elevacion"));
		assertPoint(rows.get(1), 500150.0, 8765400.5);
	}

	@Test
	void r06ReadsItsColumns() {
		// parseFile can be called on a clone directly, without going through the manager.
		List<DynObject> rows = manager.createParser("UKOOA-R06").parseFile(sample("line.r06"));
		assertEquals(2, rows.size());
		assertEquals("1002", rows.get(1).getDynValue("Numero punto"));
		assertEquals("120.0", rows.get(1).getDynValue("Elevacion"));
		assertPoint(rows.get(0), 500123.4, 8765432.1);
	}

	@Test
	void h19ReadsThroughSetFileAndGetData() {
		// The other reading path: setFile names the file and getData returns its rows.
		AbstractParser parser = (AbstractParser) manager.createParser("UKOOA-H19");
		parser.setFile(sample("line.h19"));
		List<DynObject> rows = parser.getData();
		assertEquals(2, rows.size());
		// H19 longitude text keeps its colon-separated degrees and its hemisphere letter.
		assertEquals("70:20:11.5W", rows.get(1).getDynValue("longitud"));
		assertPoint(rows.get(1), 500150.0, 8765400.5);
	}

	@Test
	void geogTurnsDegreesToDecimalAndFailsOnABadValue() throws Exception {
		Parser parser = manager.createParser("UKOOA-GEOG");
		List<DynObject> rows = manager.createFileParser(sample("line.geog"), parser);
		assertEquals(4, rows.size());
		// GEOG turns D:MM:SS into decimal degrees, with x from the longitude and y from the
		// latitude. The expected y is -18.25 less half a second of arc, which is 0.5/3600 of a
		// degree.
		assertPoint(rows.get(0), -70.51, -18.25 - 0.5 / 3600);
		// After parsing, the parser reports WGS 84 geographic coordinates.
		assertEquals("EPSG:4326", parser.getProjection().getCode());
		// A short line gives a row without GEOM, and the lines after it are read.
		Path shortLine = Files.writeString(tmp.resolve("short.geog"),
				"L101      1005  A\nL101      1006  A       -70:30:00       -18:15:18\n");
		// Worked case: "-70:30:00" gives -(70 + 30/60) = -70.5, and "-18:15:18" gives -(18 + 15/60
		// + 18/3600) = -18.255. The first line ends before the coordinate columns, so its row has
		// no GEOM.
		rows = manager.createParser("UKOOA-GEOG").parseFile(shortLine.toFile());
		assertEquals(2, rows.size());
		assertNull(rows.get(0).getDynValue("GEOM"));
		assertPoint(rows.get(1), -70.5, -18.255);
		// "70.5" is not D:MM:SS: the caller gets the error, not the rows before it.
		Path bad = Files.writeString(tmp.resolve("bad.geog"), "L101      1003  A       70.5            -18:15:18\n");
		// The whole call throws on the bad value instead of skipping that line.
		assertThrows(RuntimeException.class, () -> manager.createParser("UKOOA-GEOG").parseFile(bad.toFile()));
	}

	@Test
	void headerMetadataSetsTheProjectionUntilOneIsSet() {
		AbstractParser parser = (AbstractParser) manager.createParser("UKOOA-84");
		// A fresh clone starts with no projection.
		assertNull(parser.getProjection());
		Map<String, String> metadata = parser.getMetadataInfo(sample("line.uk"));
		assertEquals("UKOOA 84 FORMAT", metadata.get("SEISMIC DATA UNLOADER"));
		// Reading the header also sets the projection, here EPSG:24718.
		assertEquals("EPSG:24718", parser.getProjection().getCode());
		// A projection set afterwards replaces the one taken from the header.
		parser.setProjection(CRSFactory.getCRS("EPSG:24720"));
		assertEquals("EPSG:24720", parser.getProjection().getCode());
		// A header line that ends before the value column is left out.
		assertEquals(Map.of("SHIP NAME", "ORION"),
				manager.createParser("UKOOA-R06").getMetadataInfo(sample("line.r06")));
	}

	@Test
	void projectInfoIsOnEveryRow() {
		Parser parser = manager.createParser("UKOOA-R06");
		// The project setters are called before parsing; each row then carries their values under
		// proyecto_id, proyecto, Fecha (the year) and Estado.
		parser.setProjectId("7");
		parser.setProjectName("Alfa");
		parser.setProjectYear("1998");
		parser.setEstado("Activo");
		for (DynObject row : parser.parseFile(sample("line.r06"))) {
			assertEquals("7", row.getDynValue("proyecto_id"));
			assertEquals("Alfa", row.getDynValue("proyecto"));
			assertEquals("1998", row.getDynValue("Fecha"));
			assertEquals("Activo", row.getDynValue("Estado"));
		}
	}

	@Test
	void fieldDefinitionsAreFoundIgnoringCaseAndRenamed() {
		AbstractParser parser = (AbstractParser) manager.createParser("UKOOA-84");
		// Lookups ignore case, so "este" finds the Este definition, of type 7; an unknown name
		// gives -1 rather than an exception.
		assertEquals(7, parser.getFieldDefinitionType("este"));
		assertEquals(-1, parser.getFieldDefinitionType("nothing"));
		// Definitions are indexed in order: 0 is the first one, and GEOM is the twelfth, at 11.
		assertEquals("linea", parser.getFieldDefinitionName(0));
		assertEquals("GEOM", parser.getOrderedFieldNames()[11]);
		// Renaming also matches the name in any case.
		parser.setFieldDefinitionNewName("ESTE", "X");
		assertEquals("X", parser.getFieldDefinitionNewName("Este"));
		// A blank new name makes the lookup give the original name again.
		parser.setFieldDefinitionNewName("Este", " ");
		assertEquals("Este", parser.getFieldDefinitionNewName("Este"));
	}

	@Test
	void theSeismicStoreOpensWithParametersMadeOnce() {
		// The parameters are made on the first call and the same object is returned afterwards;
		// the feature store is opened with that very object.
		assertSame(manager.getDriverStoreParameters(), manager.getDriverStoreParameters());
		assertSame(manager.getDriverStoreParameters(), manager.getFeatureStore().getParameters());
		AbstractParser parser = (AbstractParser) manager.createParser("UKOOA-H19");
		// A parser clone can reach a feature store too.
		assertNotNull(parser.getFeatureStore());
	}

	@Test
	void p190ReadsEachFieldFromItsColumn() {
		List<DynObject> rows = manager.createFileParser(sample("line.p190"), manager.createParser("P1-90"));
		// The R record is skipped.
		assertEquals(2, rows.size());
		DynObject row = rows.get(0);
		// Each P1-90 field is cut from its own columns and kept as text: the longitude with its
		// hemisphere letter, the Julian day as "123" and the time as "102030".
		assertEquals("1001", row.getDynValue("Point number"));
		assertEquals("0702010.50W", row.getDynValue("Longitude"));
		assertEquals("123.4", row.getDynValue("Water depth"));
		assertEquals("123", row.getDynValue("Julian day"));
		assertEquals("102030", row.getDynValue("Time"));
		// GEOM comes from the map grid easting and northing.
		assertPoint(row, 500123.4, 8765432.1);
	}

	@Test
	void rpsPointIsAtEastingAndNorthing() throws Exception {
		List<DynObject> rows = manager.createFileParser(sample("line.sps"), manager.createParser("RPS-SPS"));
		assertEquals(1, rows.size());
		// The leading space is kept, so SPS values are cut from their columns without trimming.
		assertEquals(" 123.4", rows.get(0).getDynValue("Surface elevation"));
		assertPoint(rows.get(0), 500123.4, 8765432.1);
		// A blank line does not end the read.
		Path blank = Files.writeString(tmp.resolve("blank.sps"), "\n" + Files.readAllLines(sample("line.sps").toPath()).get(3));
		rows = manager.createParser("RPS-SPS").parseFile(blank.toFile());
		// The point is expected at index 1, so the blank line gives a row of its own at index 0
		// and reading goes on past it.
		assertPoint(rows.get(1), 500123.4, 8765432.1);
	}

	@Test
	void ptoPointIsAtEsteAndNorte() {
		List<DynObject> rows = manager.createFileParser(sample("line.pto"), manager.createParser("UKOOA-PTO"));
		assertEquals(2, rows.size());
		// PTO keeps a geographic coordinate as text in coordy, while GEOM comes from Este and
		// Norte.
		assertEquals("-18.504", rows.get(0).getDynValue("coordy"));
		assertPoint(rows.get(0), 500123.4, 8765432.1);
	}

	@Test
	void headerKeysLoseOnlyTheLeadingCode() {
		// Each entry holds a parser name, a sample file and the expected ship name; the key is the
		// same for every format once the record code at the start of the header line is removed.
		String[][] files = {{"UKOOA-84", "line.uk", "HELIOS"}, {"P1-90", "line.p190", "ORION"},
				{"RPS-SPS", "line.sps", "ORION"}, {"UKOOA-R06", "line.r06", "ORION"}};
		for (String[] file : files) {
			assertEquals(file[2], manager.createParser(file[0]).getMetadataInfo(sample(file[1])).get("SHIP NAME"));
		}
	}

	@Test
	void spsHeaderLineShorterThanTheKeyColumnIsSkipped() {
		Parser parser = manager.createParser("RPS-SPS");
		// Only two keys come back, so the sample's header line that ends before the key column
		// gives no entry; the zone UTM 19 SOUTH gives EPSG:24719.
		assertEquals(Map.of("SHIP NAME", "ORION", "PROJECTION ZONE", "UTM 19 SOUTH"),
				parser.getMetadataInfo(sample("line.sps")));
		assertEquals("EPSG:24719", parser.getProjection().getCode());
	}

	@Test
	void parseFileWithAStructureBuildsTheRowsOnIt() {
		// A structure made by the caller, holding only the R06 columns and GEOM, with no Estado
		// field.
		DynStruct struct = ToolsLocator.getDynObjectManager().createDynClass("Lineas", "Sin Estado");
		for (String name : new String[] {"Identificador", "Numero punto", "Este", "Norte", "Elevacion", "GEOM"}) {
			struct.addDynField(name);
		}
		AbstractParser parser = (AbstractParser) manager.createParser("UKOOA-R06");
		parser.setEstado("Activo");
		// The two-argument parseFile builds the rows on this structure instead of on the parser's
		// own.
		List<DynObject> rows = parser.parseFile(sample("line.r06"), struct);
		assertEquals(2, rows.size());
		assertPoint(rows.get(1), 500150.0, 8765400.5);
		// DynObject throws for a field that its structure does not declare, so Estado is absent
		// from these rows even though setEstado was called.
		assertThrows(IllegalArgumentException.class, () -> rows.get(1).getDynValue("Estado"));
		// P1-90 reads through its own updateDataContent.
		DynStruct p190 = ToolsLocator.getDynObjectManager().createDynClass("P190", "Sin Estado");
		for (String name : new String[] {"Record ID", "Line name", "Vessel ID", "Source ID", "Tailbuoy",
				"Point number", "Latitude", "Longitude", "Map grid Easting", "Map grid Northing",
				"Water depth", "Julian day", "Time", "GEOM", "proyecto_id", "proyecto", "Fecha"}) {
			p190.addDynField(name);
		}
		// P1-90 also accepts a structure passed in, here with its thirteen columns, GEOM and three
		// project fields, but no Estado.
		AbstractParser p190Parser = (AbstractParser) manager.createParser("P1-90");
		List<DynObject> p190Rows = p190Parser.parseFile(sample("line.p190"), p190);
		assertEquals(2, p190Rows.size());
		assertThrows(IllegalArgumentException.class, () -> p190Rows.get(0).getDynValue("Estado"));
	}

	@Test
	void cadReadsOneRowPerRecordByFieldName() {
		// CAD gives one row per record and takes the project fields from the file itself: the two
		// records carry different ids and names.
		List<DynObject> rows = manager.createFileParser(sample("line.cad"), manager.createParser("CAD"));
		assertEquals(2, rows.size());
		assertEquals("7", rows.get(0).getDynValue("proyecto_id"));
		assertEquals("Alfa", rows.get(0).getDynValue("proyecto"));
		assertEquals("1998", rows.get(0).getDynValue("Fecha"));
		assertEquals("8", rows.get(1).getDynValue("proyecto_id"));
		assertEquals("Beta", rows.get(1).getDynValue("proyecto"));
		// A record without a year leaves Fecha null.
		assertNull(rows.get(1).getDynValue("Fecha"));
		// A file that cannot be read is an error to the caller, not an empty list.
		assertThrows(RuntimeException.class,
				() -> manager.createFileParser(tmp.resolve("none.cad").toFile(), manager.createParser("CAD")));
	}
}
