/*
 * Reads UKOOA 84 navigation files, a fixed-column text format, into DynObjects. readMetadata turns
 * header lines that begin with H into key and value pairs, splitting each at a column chosen by
 * file extension, and may set the default projection from them. readDocument skips header lines,
 * stops at a line beginning with EOF, and passes each other line to getFileFields. getFileFields
 * cuts the line at fixed columns through extractFilefield, and the two share the fields list.
 * createDynObject then maps the pieces onto field definitions by position and builds a 2D point
 * from the fifth and sixth pieces.
 */
package org.solvelin.seismic.impl.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.exception.CreateGeometryException;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.seismic.impl.AbstractParser;
import org.solvelin.tools.dynobject.DynObject;

public class UKOOA84Parser extends AbstractParser {
	public static String NAME="UKOOA-84";
	public static String DESCRIPTION="Parser to the UKOOA 84 Format files";
	/**
	 * Pieces of the line being split. getFileFields replaces this list for each line and
	 * extractFilefield prepends to it, so its contents only hold during one getFileFields call.
	 */
	private List<String> fields;
	public UKOOA84Parser(SeismicManager manager) {
		super(manager);		
		initialize();
	}
	
	/**
	 * isFileSupported compares these entries against the lower-cased file extension, so they must
	 * stay lower case.
	 */
	private void initialize(){
		availableExtensions.add("uk");
		availableExtensions.add("ruk");
		availableExtensions.add("uko");
		availableExtensions.add("tap");
		availableExtensions.add("suk");
		availableExtensions.add("uk4");
		availableExtensions.add("nav");
		availableExtensions.add("u84");
				
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getName()
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getDescription()
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#hasStartEndDelimiters()
	 */
	@Override
	public boolean hasStartEndDelimiters() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getStartDelimiter()
	 */
	@Override
	public String getStartDelimiter() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getEndDelimiter()
	 */
	@Override
	public String getEndDelimiter() {
		return "\n";
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#hasHeader()
	 */
	@Override
	public boolean hasHeader() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getHeaderToken()
	 */
	@Override
	public String getHeaderToken() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#hasHeaderTokenRepited()
	 */
	@Override
	public boolean hasHeaderTokenRepited() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getFieldDelimiter()
	 */
	@Override
	public String getFieldDelimiter() {
		return " ";
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#hasFieldName()
	 */
	@Override
	public boolean hasFieldName() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getFieldNameSeparator()
	 */
	@Override
	public String getFieldNameSeparator() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#hasMetadata()
	 */
	@Override
	public boolean hasMetadata() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getMetadataToken()
	 */
	@Override
	public String getMetadataToken() {
		// The digit and dot run may be empty, so once this is anchored at line start any line
		// beginning with H counts as a header record, for example H0100 or a bare H.
		return "H[\\.0-9]*";
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#hasMetadataFieldName()
	 */
	@Override
	public boolean hasMetadataFieldName() {
		return true;
	}

	public String getMetadataFieldNameSeparator() {
		return "   "; // 3 spaces 
	}

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#getOrderedFieldNames()
	 */
	@Override
	public String[] getOrderedFieldNames() {
		return new String[]{"proyecto", "proyecto_id", "Estado","Fecha","linea","estaca","Latitud",
				 "Longitud", "Este", "Norte", "Elevacion","GEOM"};
	}
    
	/**
	 * Initializes the FieldDefinitions of the metadata
	 */
	@Override
	protected void initializeDefinitions(){
		// createDynObject gives piece j of a split line to the j-th definition, so this order
		// decides which column lands in which field.
		addFieldDefinition("linea", 8);
		addFieldDefinition("estaca", 8);
		addFieldDefinition("Latitud", 8);
		addFieldDefinition("Longitud", 8);
		addFieldDefinition("Este", 7);
		addFieldDefinition("Norte", 7);	
		addFieldDefinition("Elevacion", 7);	
		addFieldDefinition("xxx", 8);	
		addFieldDefinition("GEOM", 66);	
		super.initializeDefinitions();
	}
	
	
	/**
	 * Cuts from the right at columns 70, 64, 55, 46, 35, 25 and 17, giving at most eight pieces in
	 * left-to-right order. A cut past the end of a short line is skipped, so a 50-character line
	 * yields five pieces: 0-16, 17-24, 25-34, 35-45 and 46-49. The descending order matters
	 * because each cut works on the head left by the previous cut. The result is never null.
	 */
	private String[] getFileFields(String features) {
		fields = new ArrayList<String>();
		String aux = features;
		aux = extractFilefield(70, aux);
		aux = extractFilefield(64, aux);
		aux = extractFilefield(55, aux);
		aux = extractFilefield(46, aux);
		aux = extractFilefield(35, aux);
		aux = extractFilefield(25, aux);
		aux = extractFilefield(17, aux);
		aux = extractFilefield(0, aux);
		return fields.toArray(new String[fields.size()]);
	}	

	/**
	 * Indicates the column where to start reading the string of the metadata, taking into account the extension of the document  
	 * @param extension
	 * 		Extension of the file
	 * @return 
	 * 		Column where to start reading the data
	 */
	private int getMetadataColumn(String extension) {
		// The comparison ignores case. For example, line.TAP splits at column 150, line.UK4 splits
		// at 32, and .uk, .u84 or any unlisted extension splits at 29.
		if(extension.toLowerCase().equals("tap") ){
			return 150;
		}else if(extension.toLowerCase().equals("ruk" ) ||
				 extension.toLowerCase().equals("suk" ) ||
				 extension.toLowerCase().equals("uko" ) ||
				 extension.toLowerCase().equals("uk4" ) ||
				 extension.toLowerCase().equals("nav" ) ){
			return 32;
		}
		return 29	;
	}
	
	/* (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#readMetadata(java.io.File)
	 */
	@Override
	public void readMetadata (File file) {
		BufferedReader br = null;
		String line = "";
		if(!hasMetadata()){
			return;
		}
		// If the name has no dot, lastIndexOf gives -1, so the whole file name is taken as the
		// extension and falls to the default column.
		int dot = file.getName().lastIndexOf(".");
		String extension = file.getName().substring(dot + 1);		
		try {
			br=new BufferedReader( new FileReader( file.getAbsolutePath() ) );
			// Each call makes a new map, so metadata from an earlier file is dropped. On an IO
			// error the map keeps the entries read before the error.
			metadata = new HashMap<String, String>();
			while( (line = br.readLine()) != null ){ 		
				// Lines starting with H. or H26 never become entries, although the token would
				// match them.
				if( line.startsWith("H.") || line.startsWith("H26") ){
					continue;
				}
				Pattern p = Pattern.compile("^"+getMetadataToken()+"(.*)$");
				List<String> tagValues = new ArrayList<String>();
				Matcher m = p.matcher(line);
				while (m.find( )) {
					tagValues.add(m.group(1));
				}
				if( tagValues.size() > 0 ){
					// Header lines no longer than the boundary column are ignored. With column 29,
					// the first 29 characters, with the tag removed and trimmed, form the key, and
					// the trimmed rest forms the value. A repeated key keeps its last value.
					if( line.length() > getMetadataColumn(extension) ){						
						String key = line.substring(0, getMetadataColumn(extension)).replaceFirst(getMetadataToken(), "").trim();
						String value = line.substring(getMetadataColumn(extension)).trim();
						metadata.put(key, value);
						// The projection check sees the raw key text with the tag still in it,
						// while getProjectionData receives the trimmed value.
						if( hasProjectionData(line.substring(0, getMetadataColumn(extension)) ) ){
							defaultProjection = getProjectionData(value);
						}
					}				
				}  
            } 
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
        } finally {   
            if (br != null) {
               try {   
            	   br.close();   
               }catch (IOException e1) {   
            	   e1.printStackTrace();   
               }   
            }   
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#createDynObject(java.lang.String[])
	 */
	@Override 
	protected DynObject createDynObject(String fields[]){
		// Each value is stored as trimmed text. A point is built only when the line reached past
		// column 55, which gives at least six pieces, and more than four field names exist.
		DynObject dynObject= dynManager.createDynObject(getDataStruct());
		for(int j=0; j<fields.length; j++){
			AbstractParser.FieldDefinition fdef=getFieldDefinitions().get(j);
			dynObject.setDynValue(fdef.getName(), fields[j].trim());
		}
		// Fields 4 and 5 are taken as X and Y. With all eight columns present, these are the text
		// at columns 46 to 54 and 55 to 63. A value that is not numeric throws here, and
		// readDocument's catch then ends reading the file with an error to the caller.
		if(getFieldNames()!=null && getFieldNames().size()>4 && fields.length>5){
			Double coordX = Double.parseDouble(fields[4].trim());
			Double coordY = Double.parseDouble(fields[5].trim());
			try {
				// If creation fails, the error is printed and the object is returned without a
				// GEOM value.
				Point point = (Point) this.geomanager.create(Geometry.TYPES.POINT, Geometry.SUBTYPES.GEOM2D);
				point.setX(coordX);
				point.setY(coordY);
				dynObject.setDynValue("GEOM", point);
			} catch (CreateGeometryException e) {
				e.printStackTrace();
			}
		}
		this.createDynObjectProjectInfo(dynObject);
		return dynObject;
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#readDocument(java.io.File, boolean)
	 */
	@Override
	protected void readDocument(File file, boolean onlyFirst) {
		String line="";
        List<DynObject> objects = new ArrayList<DynObject>();
		// Reading ends at end of file or at the first line beginning with EOF, so any lines after
		// that are never read.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			while ( (line = reader.readLine()) != null && !line.startsWith("EOF")){
				// In this mode header lines are skipped and the loop ends at the first other line
				// without splitting it.
				if (onlyFirst){ //First dynObject of file
					if (hasMetadata() && line.matches("^"+getMetadataToken()+"(.*)$")){ // Reject metadata
						continue;
					}
					break;
				}
				else{
					if (hasMetadata() && line.matches("^"+getMetadataToken()+"(.*)$")){ //Reject metadata
						continue;
					}
					// Lines under four characters, blank lines included, are skipped instead of
					// split.
					if (line == null || line.equals("") || line.length() < 4){
						continue;
					}else{
						String [] fields = getFileFields(line);
						if(fields != null){
							objects.add(createDynObject(fields));
						}
					}
				}//else readAll					
			}	
		}
		catch (Exception e) {
			// Every failure, including a NumberFormatException from createDynObject, is rethrown
			// with the file and the current line. setData is then not reached, so no partial list
			// is stored.
			throw new RuntimeException("Cannot read " + file + " at: " + line, e);
		} 
		setData(objects);
	}
	
	/**
	 * When aux is longer than index, the tail from index is prepended to fields and the head is
	 * returned. Otherwise aux comes back unchanged and nothing is added. For example, ABCDEFG with
	 * index 5 adds FG and returns ABCDE. Prepending puts the pieces in left-to-right order when
	 * the cuts run from the largest index down.
	 */
	protected String extractFilefield(int index, String aux) {
		if (aux.length() > index) {
			String fieldAux = aux.substring(index);
			aux = aux.substring(0, index);
			if (fieldAux.length() > 0) {
				fields.add(0, fieldAux);
			}
		}
		return aux;
	}
	
	/* (non-Javadoc)
	 * @see org.solvelin.seismic.impl.AbstractParser#isFileSupported(java.io.File)
	 */
	@Override
	public boolean isFileSupported(File file) {		
		/* Checks the availability of the extension */
		int dot = file.getName().lastIndexOf(".");
		String extension = file.getName().substring(dot + 1);
		// A file passes this first check if its extension is listed or its header has a SEISMIC
		// DATA UNLOADER or TAPE VERSION key.
		if(!availableExtensions.contains(extension.toLowerCase()) && 
				!getMetadataInfo(file).containsKey("SEISMIC DATA UNLOADER") &&
				!getMetadataInfo(file).containsKey("TAPE VERSION")){ 
			return false;
		}
		/* Tries to use the HeadToken parameter to detect the format of the file*/
		if(getMetadataInfo(file).containsKey("SEISMIC DATA UNLOADER")){
			String aux = getMetadataInfo(file).get("SEISMIC DATA UNLOADER"); 
			return aux.trim().equalsIgnoreCase("UKOOA 84 FORMAT");
		}else if(getMetadataInfo(file).containsKey("TAPE VERSION")){
			String aux = getMetadataInfo(file).get("TAPE VERSION"); 
			return aux.trim().contains("UKOOA-P1/84");
		}
		// Checks the extension
		return availableExtensions.contains(extension.toLowerCase());		
	}
	

	@Override
	public Parser clone() {
		// The new parser is built from the same manager rather than by copying this one, so
		// metadata or data already read stay with this instance.
		return new UKOOA84Parser(getDriverManager());
	}
}
