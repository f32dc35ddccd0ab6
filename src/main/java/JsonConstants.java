/**
 * Holds the key names of the exported JSON object. Project.buildJsonRepresentation writes the
 * categories, concepts and includePredefinedConcepts keys. exportsca.writeJson adds language,
 * rollup and deletesubrule when their flags are on. The private constructor blocks instantiation.
 */
public class JsonConstants {

	private JsonConstants() {
	}
	public static final String CATEGORIES = "categories";
	public static final String CONCEPTS = "concepts";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String ENABLED = "enabled";
	public static final String PREDEFINED = "preDefined";
	public static final String CHILDREN = "children";
	public static final String CASE_INSENSITIVE = "caseInsensitive";
	public static final String INCLUDE_PREDEFINED_CONCEPTS = "includePredefinedConcepts";
	public static final String PRIORITY = "priority";
	public static final String LANGUAGE = "language";
	public static final String ROLLUP = "rollup";
	public static final String DELETESUBRULE = "deletesubrule";
}
