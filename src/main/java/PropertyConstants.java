/**
 * Names the keys that exportsca.readProperties looks up in the property file. Properties lookups
 * are case-sensitive, so keys in the file must match these spellings exactly, for example Dbport
 * rather than DBPORT. The private constructor blocks instantiation.
 */
public class PropertyConstants {

	private PropertyConstants() {
	}
	public static final String HOST = "Host";
	public static final String DATABASE= "Database";
	public static final String DBPORT = "Dbport";
	public static final String DBUSER = "Dbuser";
	public static final String DBPASSWORD = "Dbpassword";
	public static final String PROJECTNAME = "Projectname";
	public static final String USERID = "Userid";
	public static final String ROLLUP = "Rollup";
	public static final String DELETESUBRULE = "DeleteSubrule";
	public static final String ADDLANGUAGE = "AddLanguage";
	public static final String ADDROLLUP = "AddRollup";
	public static final String ADDDELETESUBRULE = "AddDeleteSubrule";

}
