/*
 * Reads line-based text files into lists of DynObject records. Subclasses describe the format
 * through the abstract hooks (delimiters, field separator, metadata token) and list the fields in
 * initializeDefinitions. A read runs getData or parseFile, then updateDataContent, then
 * getFeatures. getFeatures calls preParsingProcess, readDocument and postParsingProcess, and
 * readDocument turns each data line, or each delimited block, into one record through
 * createDynObject before storing the list with setData. The field list and the DynStruct are built
 * lazily and call each other, and the struct is only built once a file is set. readMetadata reads
 * the leading metadata lines separately and may set defaultProjection.
 */
package org.solvelin.seismic.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.cresques.cts.IProjection;
import org.solvelin.fmap.crs.CRSFactory;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.geom.GeometryLocator;
import org.solvelin.fmap.geom.GeometryManager;
import org.solvelin.seismic.Parser;
import org.solvelin.seismic.SeismicManager;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DynObject;
import org.solvelin.tools.dynobject.DynObjectManager;
import org.solvelin.tools.dynobject.DynStruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractParser implements Parser{

	private static Logger logger= LoggerFactory.getLogger(AbstractParser.class);
	private SeismicManager manager;

	protected GeometryManager geomanager;
	protected List<String> availableExtensions;

	protected DynObjectManager dynManager;
	protected DynStruct dynStruct;


	protected File file;
	protected Map<String,String> metadata;
	private List<DynObject> data;
	protected EditableFeatureType featureType;

	protected int blankFieldCount=1;

	private List<FieldDefinition> fieldDefinitions;
	private IProjection projection;
	/**
	 * Once set, this stays set for the life of the instance, because initializeParser does not
	 * reset it.
	 */
	private boolean firstErrorShown = false;

	private String projectid;
	private String projectName;
	private String projectYear;
	private String estado;
	/**
	 * Set by readMetadata when a metadata key passes hasProjectionData; getProjection falls back
	 * to it.
	 */
	protected IProjection defaultProjection;


	public AbstractParser(SeismicManager manager){
		// Starts empty, so isFileSupported returns false until entries are added.
		availableExtensions=new ArrayList<String>();
		this.manager=manager;
		dynManager=ToolsLocator.getDynObjectManager();
		geomanager = GeometryLocator.getGeometryManager();
	}

	/**
	 * Clears the cached records, definitions, struct and metadata so that the next access rebuilds
	 * them. The file, projections, project info and firstErrorShown are kept.
	 */
	public void initializeParser(){
		setData(null);
		fieldDefinitions=null;
		featureType=null;
		dynStruct=null;
		metadata=null;
	}

	public abstract Parser clone();

	public abstract String getName();


	public boolean isFileSupported(File file) {
		// With no dot, lastIndexOf gives -1 and the whole name is used as the extension. For
		// "line.P190" the extension is "p190", so the entries must be lower case to match.
		int i = file.getName().lastIndexOf(".");
		String extension = file.getName().substring(i+1);
		if (availableExtensions.contains(extension.toLowerCase())){
			return true;
		}
		return false;
	}

	public void setFile(File file) {
		this.file=file;
		// Only the cached records are dropped; a struct built for an earlier file is kept.
		this.setData(null);
	}

	public String[] getOrderedFieldNames(){
		return new String[0];
	}


	protected void addFieldDefinition(String nombre,int type){
		getFieldDefinitions().add(new FieldDefinition(nombre,type));
	}

	protected class FieldDefinition{
		private String name;
		private String newName;
		private int type;

		public FieldDefinition(String name,int type){
			setName(name);
			setType(type);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getNewName() {
			// Returns the original name when no new name is set or the new name is blank.
			if(newName==null || newName.trim().equals("")){
				return name;
			}else{
				return newName;
			}
		}

		public void setNewName(String newName) {
			this.newName = newName;
		}
	}

	public List<FieldDefinition> getFieldDefinitions(){
		if (fieldDefinitions==null){
			fieldDefinitions=new ArrayList<FieldDefinition>();
			initializeDefinitions();

			// getDataStruct builds the struct from this list. The list is assigned before this
			// call so that the nested getFieldDefinitions call returns it instead of recursing.
			getDataStruct();
		}

		return fieldDefinitions;
	}

	protected void initializeDefinitions() {
		// Type 8 is the string data type
		addFieldDefinition("proyecto_id", 8);
		addFieldDefinition("proyecto",8);
		addFieldDefinition("Fecha",8);
		addFieldDefinition("Estado",8);
	}

	public int getFieldDefinitionType(String name) {
		// The match ignores case and the first match wins; -1 means no definition has that name.
		for(int i=0;i<getFieldDefinitions().size();i++){
			if (getFieldDefinitions().get(i).getName().equalsIgnoreCase(name)){
				return getFieldDefinitions().get(i).getType();
			}
		}
		return -1;
	}

	protected void createDynObjectProjectInfo(DynObject dynObject) {
		// Each project value is written only if the struct declares that field, so a struct
		// without it is left untouched.
		if(getDataStruct().getDynField("proyecto_id")!=null){
			dynObject.setDynValue("proyecto_id",getProjectId());
		}
		if(getDataStruct().getDynField("proyecto")!=null){
			dynObject.setDynValue("proyecto",getProjectName());
		}
		if(getDataStruct().getDynField("Fecha")!=null){
			dynObject.setDynValue("Fecha",getProjectYear());
		}
		if(getDataStruct().getDynField("Estado")!=null){
			dynObject.setDynValue("Estado", getEstado());
		}
	}

	public abstract boolean hasStartEndDelimiters();
	public abstract String getStartDelimiter();
	public abstract String getEndDelimiter();
	public abstract boolean hasHeader();
	public abstract String getHeaderToken();
	public abstract boolean hasHeaderTokenRepited();
	public abstract String getFieldDelimiter();
	public abstract boolean hasFieldName();
	public abstract String getFieldNameSeparator();
	public abstract String getDescription();

	protected void preParsingProcess(){
		// Nothing to do.
	};

	protected void postParsingProcess(){
		// Nothing to do.
	}

	public SeismicManager getDriverManager(){
		return manager;
	}

	public List<DynObject> parseFile(File file) {
		this.setFile(file);
		return updateDataContent(getDataStruct());

	}

	public List<DynObject> parseFile(File file, DynStruct struct) {
		this.setFile(file);
		return updateDataContent(struct);
	}

	public void getFeatures() {
		preParsingProcess();
		extractFeatures(file,false);
		postParsingProcess();
	}

	protected void extractFeatures(File file,boolean onlyFirst){
		readDocument(file,onlyFirst);
	}

	public DynStruct getDataStruct(){
		// Without a file this returns whatever struct is already held, possibly null.
		if ((dynStruct==null) && (file!=null)){
			dynStruct=dynManager.createDynClass("Auxiliar", "Clase auxiliar para el parseo");
			// getDataStructure creates a new class and replaces the one assigned on the line
			// above.
			getDataStructure();
		}

		return dynStruct;
	}

	public void setDataStruct(DynStruct struct){
		dynStruct= struct;
	}

	public FeatureStore getFeatureStore(){
		return getDriverManager().getFeatureStore();
	}

	public EditableFeatureType getFeatureType(){
		return featureType;
	}

	protected void getDataStructure(){
		dynStruct = dynManager.createDynClass("Auxiliar", "Clase auxiliar para el parseo");
		Iterator<FieldDefinition> it = getFieldDefinitions().iterator();
		while(it.hasNext()){
			FieldDefinition aux = it.next();
			// Each definition becomes a field of the struct, in list order, with its declared type
			// copied onto it.
			dynStruct.addDynField(aux.getName());
			if(getFieldDefinitionType(aux.getName())!=-1){
				dynStruct.getDeclaredDynField(aux.getName()).setType(aux.getType());
			}
		}
	}


	public List<DynObject> updateDataContent(){
		return updateDataContent(getDataStruct());
	}

	public List<DynObject> updateDataContent(DynStruct struct){
		return updateDataContent(struct,null);
	}

	public List<DynObject> updateDataContent(DynStruct struct,List<String> fieldNames) {
		// The given struct replaces the held one before reading. The fieldNames argument is not
		// used on this path.
		setDataStruct(struct);
		getFeatures();
		return getData();
	}




	/**
	 * Converts a raw value by type code; null passes through unchanged. Codes 6, 7 and 4 parse to
	 * Float, Double and Integer, and an unparsable value becomes zero.
	 */
	private Object getCorrectTypeValue(int type, Object value,String name) {
		if (value == null)
			return value;
		switch (type){
		case 1:
			// Only the trimmed, case-insensitive words true, t, yes and y give true. For example,
			// " Y " gives true, while "1" gives false.
			return new Boolean(value.toString().trim().equalsIgnoreCase("true")||
					value.toString().trim().equalsIgnoreCase("t")||
					value.toString().trim().equalsIgnoreCase("yes")||
					value.toString().trim().equalsIgnoreCase("y"));
		case 6:
			float f=0;
			try{
				f=Float.parseFloat(value.toString());
			} catch (NumberFormatException e){
				{
					// The dialog appears only on the first failure of this instance; later
					// failures return zero silently.
					if (!firstErrorShown){
						JOptionPane.showMessageDialog(null,"Error converting values from '"
								+ name+"'\nfield into Float."
								+"\nPlease check if that is correct","Parsing values error",JOptionPane.ERROR_MESSAGE);
						f=0;
						e.printStackTrace();
						firstErrorShown= true;
					}
				}
			}
			return new Float(f);

		case 7:
			Double d=0.0;
			try{
				d=Double.parseDouble(value.toString());
			} catch (NumberFormatException e){
				{
					if (!firstErrorShown){
						JOptionPane.showMessageDialog(null,"Error converting values from '"
								+ name+"'\nfield into Double."
								+"\nPlease check if that is correct","Parsing values error",JOptionPane.ERROR_MESSAGE);
						d=0.0;
						e.printStackTrace();
						firstErrorShown=true;
					}
				}
			}
			return new Double(d);

		case 4:
			int i=0;
			try{
				i=Integer.parseInt(value.toString());
			} catch (NumberFormatException e){
				{
					if (!firstErrorShown){
						JOptionPane.showMessageDialog(null,"Error converting values from '"
								+ name+"'\nfield into Integer."
								+"\nPlease check if that is correct","Parsing values error",JOptionPane.ERROR_MESSAGE);
						i=0;
						e.printStackTrace();
						firstErrorShown= true;
					}
				}
			}
			return new Integer(i);
		case 8:
			return value.toString();
		case 9:
			return value.toString();
		case 13:
			return value.toString();
		case 66:
			return value.toString();
		}
		// Codes 8, 9, 13 and 66 return the text form; any other code returns the value as it is.
		return value;
	}


	public Map<String, String> getMetadataInfo(File file) {
		// The result is cached, so later calls return the first file's metadata until
		// initializeParser clears it. When hasMetadata is false, metadata stays null and each call
		// tries again.
		if(metadata == null){
			this.file = file;
			readMetadata(file);
		}
		return metadata;
	}

	public void readMetadata(File file){
		BufferedReader br=null;
		String line ="";
		if(!hasMetadata())
			return;
		try {

			br = new BufferedReader(new FileReader(file.getAbsolutePath()));
			metadata= new HashMap<String, String>();
			while ((line = br.readLine()) != null) {
				// The pattern is anchored, and the token is used as a regex; group 1 is the rest
				// of the line after the token.
				Pattern delimiter = Pattern.compile("^"+getMetadataToken()+"(.*)$");
				List<String> tagValues = new ArrayList<String>();
				Matcher matcher =delimiter.matcher(line);
				while(matcher.find()){
					tagValues.add(matcher.group(1));
				}
				if(tagValues.size()>0) {
					if(hasMetadataFieldName()) {
						for (int i=0;i<tagValues.size();i++){
							String aux = tagValues.get(i);
							// Fixed columns: characters 0 to 26 form the key, character 27 is
							// skipped, and the value starts at 28. A tag value of 28 characters or
							// fewer is ignored.
							if(aux!="" && aux.length()>28){
								String key = aux.substring(0, 27).trim();
								String value = aux.substring(28).trim();
								metadata.put(key, value);
								if(hasProjectionData(key)){
									defaultProjection = getProjectionData(value);
								}
							}
						}
					}
				} else {
					// Reading stops at the first line without the token, so only leading metadata
					// lines count.
					break;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected IProjection getProjectionData(String value) {
		// The checks run in order and each match overwrites the last. A value containing both "21"
		// and "18" ends as EPSG:24718. A value matching none leaves defaultProjection unchanged.
		if (value.contains("58") || value.contains("21")){
			defaultProjection = CRSFactory.getCRS("EPSG:24721");
		}
		if (value.contains("63") || value.contains("20")){
			defaultProjection = CRSFactory.getCRS("EPSG:24720");
		}
		if (value.contains("69") || value.contains("19")){
			defaultProjection = CRSFactory.getCRS("EPSG:24719");
		}
		if (value.contains("75") || value.contains("18")){
			defaultProjection = CRSFactory.getCRS("EPSG:24718");
		}
		return defaultProjection;

	}

	protected boolean hasProjectionData(String key) {
		// Only the key prefix is tested.
		if(key.startsWith("H04") || key.startsWith("H19")|| key.startsWith("H22")){
			return true;
		}
		return false;
	}

	/**
	 * Reads until end of file or a line starting with "EOF". With onlyFirst, reading stops after
	 * the leading metadata lines and an empty list is stored. A line that cannot be read ends the
	 * read with an error to the caller, and no rows are stored. With start and end delimiters, the
	 * lines between a start and an end line are the fields of one row.
	 */
	protected void readDocument(File file, boolean onlyFirst){
		String line = "";
		List<DynObject> objects= new ArrayList<DynObject>();
		List<String> record = null;

		try(BufferedReader reader = new BufferedReader(new FileReader(file))){

			// A line starting with "EOF" ends the read just as the end of the file does.
			while((line = reader.readLine()) != null && !line.startsWith("EOF")){
				if(!onlyFirst){
					// Metadata lines are skipped wherever they appear, not only at the top.
					if (hasMetadata() && line.matches("^"+getMetadataToken()+"(.*)$")){
						continue;
					}else if (hasStartEndDelimiters()){
						// A start line opens a new record and drops any record still open. Lines
						// outside a start/end pair are ignored.
						if (line.trim().matches(getStartDelimiter())){
							record = new ArrayList<String>();
						}else if (line.trim().matches(getEndDelimiter()) && record != null){
							objects.add(createDynObject(record.toArray(new String[record.size()])));
							record = null;
						}else if (record != null){
							record.add(line.trim());
						}
					}else{
						// Runs of spaces shrink to one before the split. For example, "  12   34 "
						// becomes "12 34", which with a " " delimiter gives ["12","34"].
						String fields[] = line.trim().replaceAll(" +", " ").split(getFieldDelimiter());
						if(fields!= null) {
							objects.add(createDynObject(fields));
						}
					}
				}else{
					// Only skip the leading metadata lines
					if (hasMetadata() && line.matches("^"+getMetadataToken()+"(.*)$")){

					}else{
						// The first non-metadata line ends the read, so with onlyFirst no record
						// is built.
						break;
					}
				}
			}
		}catch(Exception e){
			// Any failure, including one raised by createDynObject, is rethrown with the last line
			// read, and setData is skipped.
			throw new RuntimeException("Cannot read " + file + " at: " + line, e);
		}
		setData(objects);
	}

	/**
	 * Field j goes to the j-th definition as a raw string; a line with more fields than
	 * definitions throws, which ends readDocument with an error to the caller. With field names,
	 * each field is name and value split at the separator, and the value goes to the definition of
	 * that name; a name with no definition is skipped.
	 */
	protected DynObject createDynObject(String[] fields) {
		DynObject dynObject= dynManager.createDynObject(getDataStruct());
		for(int j=0; j < fields.length; j++) {
			if(hasFieldName()){
				// The limit of 2 keeps later separators inside the value: "A=B=C" split at "="
				// gives the name "A" and the value "B=C".
				String pair[] = fields[j].split(getFieldNameSeparator(), 2);
				// The name is looked up ignoring case, and the definition's own spelling is used
				// as the key.
				String name = getFieldDefinitionName(pair[0].trim());
				if(name != null && pair.length > 1){
					dynObject.setDynValue(name, pair[1].trim());
				}
				continue;
			}
			FieldDefinition fdef = getFieldDefinitions().get(j);
			dynObject.setDynValue(fdef.getName(),fields[j]);
		}
		return dynObject;
	}

	public List<String> getExtensionSupported(){
		return availableExtensions;
	}

	public IProjection getProjection(){
		// A projection set explicitly wins over the one read from metadata.
		if(projection == null)
			return getDefaultProjection();
		return projection;
	}

	public void setProjection(IProjection proj){
		projection=proj;
	}

	protected IProjection getDefaultProjection() {
		return defaultProjection;
	}


	public List<DynObject> getData() {
		// On a cache miss the file is parsed; readDocument stores the list with setData, so
		// parseFile returns the same list that is cached here.
		if(data==null){
			data=parseFile(file, getDataStruct());
		}
		return data;
	}


	public void setData(List<DynObject> data) {
		this.data = data;
	}

	protected String getGeographicField(String original){
		// Spaces become zeros: "12 34" becomes "12034".
		return original.replace(" ", "0");
	}

	public void setProjectId(String projectId) {
		projectid = projectId;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;

	}

	public void setProjectYear(String projectYear) {
		this.projectYear = projectYear;

	}

	public void setEstado(String estado){
		this.estado = estado;
	}

	public String getProjectYear() {
		return projectYear;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getProjectId() {
		return projectid;
	}

	public String getEstado() {
		return estado;
	}

	public String getFieldDefinitionName(String name) {
		for(int i=0;i<getFieldDefinitions().size();i++){
			if (getFieldDefinitions().get(i).getName().equalsIgnoreCase(name)){
				return getFieldDefinitions().get(i).getName();
			}
		}
		return null;
	}

	public String getFieldDefinitionName(int index) {
		// Returns null for an index at or past the end.
		if(index<getFieldDefinitions().size()){
			return getFieldDefinitions().get(index).getName();
		}
		return null;
	}

	public String getFieldDefinitionNewName(String name){
		for(int i=0;i<getFieldDefinitions().size();i++){
			if (getFieldDefinitions().get(i).getName().equalsIgnoreCase(name)){
				// Returns the new name if set, otherwise the original; null means no definition
				// matches.
				return getFieldDefinitions().get(i).getNewName();
			}
		}
		return null;
	}

	public String getFieldDefinitionNewName(int index){
		if(index<getFieldDefinitions().size()){
			return getFieldDefinitions().get(index).getNewName();
		}
		return null;
	}

	public void setFieldDefinitionNewName(String name, String newName){
		// Unlike the lookups, which stop at the first match, this renames every definition whose
		// name matches, ignoring case.
		for(int i=0;i<getFieldDefinitions().size();i++){
			if (getFieldDefinitions().get(i).getName().equalsIgnoreCase(name)){
				getFieldDefinitions().get(i).setNewName(newName);
			}
		}
	}

	protected List<String> getFieldNames(){
		Iterator<FieldDefinition> it = getFieldDefinitions().iterator();
		List<String> aux = new ArrayList<String>();
		while(it.hasNext()){
			FieldDefinition fd = it.next();
			aux.add(fd.getName());
		}
		return aux;
	}

}
