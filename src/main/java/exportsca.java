/*
 * Command-line exporter that reads connection and project settings from a property file, loads one
 * project's categories and concepts from a PostgreSQL database into a Project, and writes it to a
 * JSON file. main drives the steps in a fixed order: readProperties fills the fields that dbConn
 * and the queries use, createProjectWithDBQuery builds and links the Project, and writeJson
 * serializes the Project it stored. Each step reports failure through a false or null result,
 * after which main prints a message and stops.
 */
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.codehaus.jackson.node.ObjectNode;

/**
 * SCA2VTAPort
 */
public class exportsca {
	private Project project = null;
	private String url;
	private String host;
	private String dbuser;
	private String dbpassword;
	private String projectname;
	private String userid;
	/**
	 * These defaults hold until readProperties runs; getPropertyValue then supplies the same
	 * defaults for keys absent from the file.
	 */
	private String rollup = "true";
	private String deletesubrule = "true";
	private String addLanguage  = "false";
	private String addRollup = "false";
	private String addDeleteSubrule = "false";
	private Boolean verbose = false;

	public Boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(Boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Loads the file as UTF-8, copies each value into the fields and builds the JDBC url. Returns
	 * false if the file cannot be read or a required key is missing. The DeleteSubrule and Add
	 * keys are optional because getPropertyValue gives them defaults.
	 */
	public Boolean readProperties(String filename){
		System.out.println("Reading properties in the property file: \"" + filename + "\".");
		Properties prop = new Properties();
		try {
			FileInputStream fins = new FileInputStream(filename);
			if (fins != null) {
				prop.load(new InputStreamReader(fins,"UTF-8"));
			}
			fins.close();
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		String host = getPropertyValue(prop, PropertyConstants.HOST);
		String database = getPropertyValue(prop, PropertyConstants.DATABASE);
		String dbport = getPropertyValue(prop, PropertyConstants.DBPORT);
		dbuser = getPropertyValue(prop, PropertyConstants.DBUSER);
		dbpassword = getPropertyValue(prop, PropertyConstants.DBPASSWORD);
		projectname = getPropertyValue(prop,  PropertyConstants.PROJECTNAME);
		userid = getPropertyValue(prop,  PropertyConstants.USERID);
		rollup = getPropertyValue(prop, PropertyConstants.ROLLUP);
		deletesubrule = getPropertyValue(prop, PropertyConstants.DELETESUBRULE);
		addLanguage = getPropertyValue(prop, PropertyConstants.ADDLANGUAGE);
		addRollup = getPropertyValue(prop, PropertyConstants.ADDROLLUP);
		addDeleteSubrule = getPropertyValue(prop, PropertyConstants.ADDDELETESUBRULE);

		if (host==null || database==null || dbport==null || dbuser==null || dbpassword==null
			|| projectname==null || userid==null || rollup==null) {
			System.out.println("Error: there is missing property information in the property "
					+ "file for exporting SCA project");
			return false;
		}


		url = "jdbc:postgresql://" + host + ":" +dbport + "/" + database;

		return true;
	}


	/**
	 * Requires readProperties to have set url, dbuser and dbpassword. Any failure, including a
	 * missing PostgreSQL driver class, is printed and yields null, which main checks.
	 */
	public Connection dbConn() {

		Connection conn = null;

		try {
			Class.forName("org.postgresql.Driver");

			if(verbose)
				System.out.println("Connecting Postgres Database: \t"  + dbuser
					+ " tries to connect with postgres database url \""+ url + "\"");

			conn = DriverManager.getConnection(url, dbuser,dbpassword);
		}
		catch (  Exception ex  )  {
			System.out.println(ex.getMessage());
		}
		return conn;
	}


	/**
	 * Order matters: categories must be loaded and linked before the roots are looked up and
	 * rolled up. The rollup also relies on the auto category flags set inside
	 * addCategories2Project. Returns false as soon as any step fails.
	 */
	public Boolean createProjectWithDBQuery(Connection conn) {
		// add project information
		this.project = createProject(conn);

		if (this.project == null) {
			System.out.println("Failed to export the project.");
			return false;
		}

		// add categories of the project
		if (addCategories2Project(conn, this.project) == null)
			return false;

		// add concepts of the project
		if (addConcepts2Project(conn, this.project) == null)
			return false;

		this.project.setRollup(rollup);
		this.project.setDeleteSubrule(deletesubrule);

		if (verbose) {
			if (Project.getBooleanProperty(rollup))
				System.out.println("Roll up categories that are automatically created.");

			if (Project.getBooleanProperty(deletesubrule))
				System.out.println("Delete child categories of the categories that are automatically created when export SCA project.");
		}

		// Without both roots buildJsonRepresentation could not run, so the export stops here.
		if (this.project.getTopLevelCategory() == null || this.project.getTopLevelConcept() == null) {
			System.out.println("Error: No top-level category or concept found for project \"" + projectname + "\".");
			return false;
		}

		// The root itself is skipped; each direct child starts its own descent.
		for (Category category : this.project.getTopLevelCategory().getChildren()){
			// roll up rules in categories that are automatically created
			this.project.applyRollup2Categories(category);
		}

		return true;
	}

	/**
	 * Get a SCA project object according to user id and project name
	 */
	public Project createProject(Connection conn) {
		// Stays null if any query throws, so the caller sees the same null as for an unknown
		// project.
		Project SCAproject = null;

		System.out.println("Accessing SCA Project: \t\"" + projectname + "\" of the user \"" + userid + "\"");

		try {

			String projectId = null;
			// Defaults used when the project has no matching property row: English, and "true" for
			// predefined concepts.
			String language = "English";
			String include_predefined_concepts_value = "true";

			// get project id
			PreparedStatement stmt = conn.prepareStatement(
					"SELECT id FROM project WHERE user_id=? AND name=?;");
			stmt.setString(1,userid);
			stmt.setString(2,projectname);
			ResultSet Rs = stmt.executeQuery();

			// If several projects match the user id and name, the loop keeps the id from the last
			// row.
			int count = 0;
			while(Rs.next()) {
				count ++;
				projectId = Rs.getString(1);
			}

			if (count == 0) {
				System.out.println("Error: No records found for project \"" + projectname + "\" of the user \""
					+ userid + "\". Please check Projectname and Userid in the property file.");
				return null;
			}

			// get language of the project
			PreparedStatement stmt1 = conn.prepareStatement("SELECT value FROM project_property WHERE "
				+ "project_id=? AND name=?;");

			stmt1.setString(1,projectId);
			stmt1.setString(2, "LANGUAGE");
			ResultSet Rs1 = stmt1.executeQuery();

			count = 0;
			while(Rs1.next()) {
				count ++;
				language = Rs1.getString(1);
			}
			if (count ==0)
				System.out.println("Warning: No records found for language of project " + projectname +
					". English is set for the language of the project.");

			// Does the project include pre-defined concepts?
			PreparedStatement stmt2 = conn.prepareStatement("SELECT value FROM project_property WHERE "
				+ "project_id=? AND name=?;");

			stmt2.setString(1,projectId);
			stmt2.setString(2, "INCLUDE_PREDEFINED_CONCEPTS");
			ResultSet Rs2 = stmt2.executeQuery();

			count = 0;
			while(Rs2.next()) {
				count ++;
				include_predefined_concepts_value = Rs2.getString(1);
			}
			if (count==0)
				System.out.println("Warning: No records found for include_predefined_concepts_value "
					+ "of the project " + projectname + ". true is set for the project.");

			// create project
			SCAproject = new Project(userid, projectname, projectId, language,
				include_predefined_concepts_value);
			SCAproject.setVerbose(verbose);

		} catch (Exception  ex ) {
			System.out.println(ex.getMessage());
		}

		return SCAproject;
	}

	/**
	 * Add project categories based on project ID
	 */
	public Project addCategories2Project(Connection conn, Project SCAproject) {
		// Reads every category row of the project, then links parents and children, then flags
		// auto categories. The flagging needs the links, so the loops run in this order. Any SQL
		// error prints a message and returns null.
		try {

			PreparedStatement stmt = conn.prepareStatement(
					"SELECT id, parent_id, name, value, has_base_truth_values FROM category WHERE project_id=?;");
			stmt.setString(1,SCAproject.getProjectId());
			ResultSet Rs = stmt.executeQuery();
			// Pre-incremented before use, so the first category gets 101 and the second 102, in
			// result-set order.
			Integer datasetId = 100;
			int count = 0;
			while(Rs.next()) {
				count++;
				String cat_id = Rs.getString(1);
				String cat_parentid = Rs.getString(2);
				String cat_name = Rs.getString(3);
				String cat_value = Rs.getString(4);
				// getBoolean returns false for SQL NULL, so a missing flag counts as no base truth
				// values.
				Boolean has_base_truth_values = Rs.getBoolean(5);
				Category category = new Category(SCAproject, cat_id, cat_parentid,
						++datasetId, cat_name, cat_value);
				category.setHasBaseTruthValues(has_base_truth_values);
			}

			if(verbose)
				System.out.println((count-1)+" categories found for the project.");

			// update categories with the nearest parent and child relationships
			for (Category category : SCAproject.getCategories()) {
				SCAproject.updateCategoryWithChildren(category);
			}

			// check if the category is auto generated category
			for (Category category : SCAproject.getCategories()) {
				SCAproject.updateCategoryAutoCatOrManual(category);
			}

		} catch (Exception  ex ) {
			System.out.println(ex.getMessage());
			return null;
		}

		return SCAproject;
	}
	/**
	 * Add concepts based on project ID
	 */
	public Project addConcepts2Project (Connection conn, Project SCAproject) {

		// Reads every concept row and links parents and children; unlike categories, there is no
		// auto flag step. Errors print a message and return null.
		try {
			PreparedStatement stmt = conn.prepareStatement(
					"SELECT id, parent_id, name, value, pre_defined, enabled, case_insensitive, priority FROM concept "
							+ "WHERE project_id=?;");
			stmt.setString(1,SCAproject.getProjectId());
			ResultSet Rs = stmt.executeQuery();
			int count = 0;

			while(Rs.next()) {
				count++;
				// assign concept properties
				String con_id = Rs.getString(1);
				String con_parentid = Rs.getString(2);
				String con_name = Rs.getString(3);
				String con_value = Rs.getString(4);
				// For SQL NULL, getBoolean gives false and getInt gives 0, so a concept with no
				// stored priority gets priority 0.
				Boolean con_predefined = Rs.getBoolean(5);
				Boolean con_enabled = Rs.getBoolean(6);
				Boolean con_case_insensitive = Rs.getBoolean(7);
				Integer con_priority = Rs.getInt(8);

				// create concept and add it to the project
				Concept concept = new Concept(SCAproject, con_id, con_parentid, con_name, con_value);

				concept.setPreDefined(con_predefined);
				concept.setEnabled(con_enabled);
				concept.setCaseInsensitive(con_case_insensitive);
				concept.setPriority(con_priority);
			}

			if(verbose)
				System.out.println((count-1)+" concepts found for the project.");

			// update concepts with parent and children
			for (Concept concept : SCAproject.getConcepts()) {
				SCAproject.updateConceptWithChildren(concept);
			}

		} catch (Exception  ex )  {
			System.out.println(ex.getMessage());
			return null;
		}
		return SCAproject;
	}

	/**
	 * Returns the trimmed value, or a default for an absent key: "true" for Rollup and
	 * DeleteSubrule, "false" for the three Add keys, and null for the others, which are reported.
	 * Present boolean keys are only checked: a value like "yes" is reported but still returned,
	 * and getBooleanProperty later reads it as false.
	 */
	public static String getPropertyValue (Properties prop, String key) {
		String value = prop.getProperty(key);

		if (null == value) {

			if (key.equals(PropertyConstants.ROLLUP) || key.equals(PropertyConstants.DELETESUBRULE))
				value = "true";

			if (key.equals(PropertyConstants.ADDLANGUAGE)
				|| key.equals( PropertyConstants.ADDROLLUP)
				|| key.equals(PropertyConstants.ADDDELETESUBRULE)
				) {
				value = "false";
			} else {
				System.out.println("Unable to find property information in the property file: " + key);
			}

		} else {

			// Trimming lets " true " match "true".
			value= value.trim();

			if (key.equals(PropertyConstants.ROLLUP) || key.equals(PropertyConstants.DELETESUBRULE)
				|| key.equals(PropertyConstants.ADDLANGUAGE) || key.equals(PropertyConstants.ADDROLLUP)
				|| key.equals( PropertyConstants.ADDDELETESUBRULE)
				){

				if (!value.equals("true") && !value.equals("false"))
					System.out.println("Unable to find boolean value (true or false) for the following property: " + key);
			}
		}
		return value;
	}

	/**
	 * Requires createProjectWithDBQuery to have succeeded, since it reads the stored project.
	 * Optional keys are added after the base object is built, each only when its Add flag reads as
	 * true.
	 */
	public Boolean writeJson(String filename) {

		System.out.println("Exporting the project in Json format: \"" + filename + "\".");

		ObjectNode obj = project.buildJsonRepresentation();

		// export language
		if (Project.getBooleanProperty(addLanguage)) {
			obj.put(JsonConstants.LANGUAGE, project.getLanguage());
		}

		// export rollup and deletesubrule settings
		if (Project.getBooleanProperty(addRollup)) {
			// The stored text is written as a JSON boolean, so "TRUE" becomes true.
			obj.put(JsonConstants.ROLLUP, Project.getBooleanProperty(project.getRollup()));
		}
		if (Project.getBooleanProperty(addDeleteSubrule)) {
			obj.put(JsonConstants.DELETESUBRULE, Project.getBooleanProperty(project.getDeleteSubrule()));
		}

		try {
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF8"));
			// The finally block closes the writer even when appending fails; the outer catches
			// then turn any failure into false.
			try {
				out.append(obj.toString());
				out.flush();
			} finally {
				out.close();
			}
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
			return false;
		} catch (IOException e) {
			System.out.println(e.getMessage());
			return false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return false;
		}

		// The JSON is echoed only after the file has been written.
		if (verbose) {
			System.out.println();
			System.out.println("-- Contents Exported --");
			System.out.println(obj.toString());
		}

		return true;
	}


	/**
	 * Takes the property file path and the output path, with -verbose allowed once at any
	 * position.
	 */
	public static void main(String[] args)  {

		int inputArgPos = 0;
		int outputArgPos = 1;
		Boolean vflag = false;

		exportsca export = new exportsca();

		// check verbose
		for (int i=0; i<args.length; i++) {
			String arg = args[i];
			// Example: for -verbose in.properties out.json, the option at index 0 moves the input
			// to index 1 and the output to index 2. For in.properties -verbose out.json, only the
			// output moves, to index 2. With the option at index 2, neither moves.
			if (arg.equals("-verbose") && !vflag) {
				System.out.println("verbose mode on");
				vflag = true;
				export.setVerbose(vflag);

				// shift the position of input and output arguments past the option
				if (i <= inputArgPos)
					inputArgPos++;

				if (i <= outputArgPos)
					outputArgPos++;
			} else if (arg.equals("-verbose") && vflag) {
				System.err.println("Error: detect -verbose option in multiple times.");
				System.exit(1);
			}
		}

		// Accepts exactly two arguments without -verbose, or three with it; any other count prints
		// usage and exits with status 1.
		if ((args.length != 2 || vflag) && (args.length != 3 || !vflag)) {
			System.err.println("This program exports the selected SCA project in Json format.");
			System.err.println("Usage: java -jar SCA2VTAPort.jar property_input_filename json_output_filename");
			System.err.println("Usage with verbose option: java -jar SCA2VTAPort.jar property_input_filename "
				+ "json_output_filename -verbose");
			System.err.println("Example: java -jar SCA2VTAPort.jar \"C:\\Users\\tester\\input.properties\" "
				+ "\"C:\\Users\\tester\\out.json\"");
			System.exit(1);
		}

		// read properties from the property file.
		Boolean isOK = export.readProperties(args[inputArgPos]);
		if (!isOK) {
			System.out.println("Error to load the property file for exporting SCA project.");
			return;
		}

		// open the SCA postgres database
		Connection conn = export.dbConn();
		if (conn == null ) {
			System.out.println("Postgres database cannot be connected.");
			return;
		}

		// create the project for exporting Json file
		isOK = export.createProjectWithDBQuery(conn);
		if (!isOK) {
			System.out.println("Error to create and export SCA project.");
			return;
		}


		// write a json file
		isOK = export.writeJson(args[outputArgPos]);
		if (!isOK) {
			System.out.println("Error to write Json file.");
			return;
		}
	}
}
