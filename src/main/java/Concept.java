/*
 * Holds one node of a concept tree and renders it, with all its descendants, as a Jackson
 * ObjectNode. The constructor appends each new node to the given project's concept list. Parent
 * and children stay empty until other code calls setParent and fills the list from getChildren.
 * Serialisation walks the children depth-first and writes the flags and priority, but no id,
 * parent id or parent.
 */
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Concept
 */
public class Concept {
	private Concept parent;
	private String id;
	private String parent_id;
	private String name;
	private String value;
	private Boolean preDefined = false;
	private Boolean enabled = true;
	private Boolean caseInsensitive = false;
	private Integer priority;
	/**
	 * Returned live by getChildren, so callers fill it directly; its order is the order of the
	 * JSON children array.
	 */
	private List<Concept> children = new ArrayList<Concept>();

	public Concept(Project project, String id, String parent_id,
			String name, String value) {
		this.id = id;
		this.parent_id = parent_id;
		this.name = name;
		this.value = value;
		// Registration happens here, so every Concept built joins its project's list.
		project.getConcepts().add(this);
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parent_id;
	}

	public Concept getParent() {
		return parent;
	}

	public void setParent(Concept parent) {
		this.parent = parent;
	}

	public List<Concept> getChildren() {
		return children;
	}

	public Boolean getPreDefined() {
		return preDefined;
	}

	public void setPreDefined(Boolean preDefined) {
		this.preDefined = preDefined;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public void setCaseInsensitive(Boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public ObjectNode buildJsonRepresentation(ObjectMapper mapper) {
		ObjectNode obj = mapper.createObjectNode();
		ArrayNode childArray = mapper.createArrayNode();

		obj.put(JsonConstants.NAME, name);
		obj.put(JsonConstants.VALUE, value);
		obj.put(JsonConstants.ENABLED, enabled);
		obj.put(JsonConstants.PREDEFINED, preDefined);
		obj.put(JsonConstants.CASE_INSENSITIVE, caseInsensitive);
		obj.put(JsonConstants.PRIORITY, priority);

		// build children
		for (Concept child : children) {
			childArray.add(child.buildJsonRepresentation(mapper));
		}
		obj.put(JsonConstants.CHILDREN, childArray);

		return obj;
	}

}
