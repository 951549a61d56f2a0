/*
 * Describes CAD files to the shared parsing in AbstractParser: each record sits between braces,
 * its fields are separated by newlines, and each field carries its name before a colon, with no
 * header and no metadata. The class only answers these settings and registers the "cad" extension;
 * it reads nothing itself.
 */
package org.solvelin.seismic.impl.parser;

import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.AbstractParser;

public class CADParser extends AbstractParser {

    public static String NAME = "CAD";

    public static String DESCRIPTION = "Parser to the CAD files";

    public CADParser(SeismicManager manager) {
        super(manager);
        initialize();
    }

    private void initialize() {
        availableExtensions.add("cad");
    }

    public String getName() {
        return NAME;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean hasStartEndDelimiters() {
        return true;
    }

    public String getStartDelimiter() {
        // The braces come back escaped with backslashes, which is the form a regular expression
        // needs for a literal brace.
        return "\\{";
    }

    public String getEndDelimiter() {
        return "\\}";
    }

    public boolean hasHeader() {
        return false;
    }

    public String getHeaderToken() {
        return null;
    }

    public boolean hasHeaderTokenRepited() {
        return false;
    }

    public String getFieldDelimiter() {
        return "\n";
    }

    public boolean hasFieldName() {
        return true;
    }

    public String getFieldNameSeparator() {
        return ":";
    }

    public boolean hasMetadata() {
        return false;
    }

    public String getMetadataToken() {
        return "";
    }

    public boolean hasMetadataFieldName() {
        return false;
    }

    public String getMetadataFieldNameSeparator() {
        return "";
    }

    public Parser clone() {
        return new CADParser(this.getDriverManager());
    }

}
