/*
 * Holds one project in memory: flat lists of concepts and categories, plus export settings kept as
 * text. Once the lists are filled, the update...WithChildren methods link items by matching parent
 * ids, and getTopLevelConcept and getTopLevelCategory need those links to find the roots. Category
 * flagging and rollup run on the same links. buildJsonRepresentation comes last and turns the
 * children of both roots into a Jackson object node.
 */
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Project
 */
public class Project {
	private String userId;
	private String projectName;
	private String projectId;
	private String language;
	/**
	 * Kept as text, not a boolean; getBooleanProperty converts it when the JSON is built, so null
	 * or unknown text yields false.
	 */
	private String include_predefined_concepts_value="false";
	private String rollup = "true";
	private String deletesubrule = "true";
	private Boolean verbose = false;

	private List<Concept> concepts = new ArrayList<Concept>();
	private List<Category> categories = new ArrayList<Category>();


	public Project() {
	}

	public Project(String userId, String projectName,
			String projectId, String language, String include_predefined_concepts_value) {
		this.userId = userId;
		this.projectName = projectName;
		this.projectId = projectId;
		this.language = language;
		this.include_predefined_concepts_value = include_predefined_concepts_value;
	}


	public Boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(Boolean verbose) {
		this.verbose = verbose;
	}

	public String getRollup() {
		return rollup;
	}

	public void setRollup(String rollup) {
		this.rollup = rollup;
	}

	public String getDeleteSubrule() {
		return deletesubrule;
	}

	public void setDeleteSubrule(String deletesubrule) {
		this.deletesubrule = deletesubrule;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getLanguage() {
		return language;
	}

	public List<Concept> getConcepts() {
		return concepts;
	}

	public List<Concept> getPredefinedConcepts() {
		List<Concept> predefined = new ArrayList<Concept>();
		for (Concept concept : concepts) {
			if (concept.getPreDefined()) {
				predefined.add(concept);
			}
		}
		return predefined;
	}

	/**
	 * Each call scans all concepts. Those whose parent id equals this id get their parent link and
	 * are appended to this concept's children. Each call appends anew, so it runs once per
	 * concept; a null id links nothing.
	 */
	public Concept updateConceptWithChildren(Concept parentConcept) {
		if (parentConcept.getId() == null) {
			return parentConcept;
		}  else {
			for (Concept concept : concepts) {
				if (concept.getParentId() != null &&
						concept.getParentId().equals(parentConcept.getId())) {
					concept.setParent(parentConcept);
					parentConcept.getChildren().add(concept);
				}
			}
			return parentConcept;
		}
	}

	/**
	 * Returns the first concept in list order that is still without a parent, so it relies on
	 * updateConceptWithChildren having run; an empty list gives null.
	 */
	public Concept getTopLevelConcept() {
		for (Concept concept : concepts) {
			if (null == concept.getParent()) {
				return concept;
			}
		}
		return null;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Same matching as updateConceptWithChildren, applied to categories.
	 */
	public Category updateCategoryWithChildren(Category parentCategory) {
		if (parentCategory.getId() == null) {
			return parentCategory;
		}  else {
			for (Category category : categories) {
				if (category.getParentId() != null &&
						category.getParentId().equals(parentCategory.getId())) {
					category.setParent(parentCategory);
					parentCategory.getChildren().add(category);
				}
			}
			return parentCategory;
		}
	}

	/**
	 * Acts only on categories with base truth values and recurses into children that have them
	 * too. A category is marked as auto category when none of its children have them. Example: A
	 * and its child B have them and B's children do not, so B is marked and A is not.
	 */
	public Category updateCategoryAutoCatOrManual(Category parentCategory) {
		Boolean hasAnyChildBaseTruthValues = false;

		if (parentCategory.getId() == null) {
			return parentCategory;
		}  else {
			if (parentCategory.getHasBaseTruthValues()) {
				for (Category category : parentCategory.getChildren()) {

					if (category.getHasBaseTruthValues()) {
						hasAnyChildBaseTruthValues = true;
						updateCategoryAutoCatOrManual(category);

						if (verbose)
							System.out.println("Category rule created automatically: " + category.getName());
					}
				}

				if (!hasAnyChildBaseTruthValues)
					parentCategory.setIsAutoCat(true);
			}
			return parentCategory;
		}
	}

	/**
	 * Computes the rolled-up rules of the first categories with base truth
	 * values found below the given category.
	 */
	public Category applyRollup2Categories(Category parentcategory) {
		if (parentcategory.getId() == null) {
			return parentcategory;
		}  else {

			// The descent stops at the first category with base truth values; a category without
			// them passes the call on to each child.
			if (parentcategory.getHasBaseTruthValues()) {

				// run the rollups
				parentcategory.setRollUpValue(false, null);

			} else {
				for (Category category : parentcategory.getChildren()) {
					applyRollup2Categories(category);
				}
			}
			return parentcategory;
		}
	}

	public Category getTopLevelCategory() {
		for (Category category : categories) {
			if (null == category.getParent()) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Boolean.valueOf ignores case, so "TRUE" gives true, while "yes" and null give false.
	 */
	public static Boolean getBooleanProperty(String value){
		if (null != value) {
			return Boolean.valueOf(value);
		}else{
			return false;
		}
	}

	public static ArrayNode buildConceptsJsonRepresentation(Collection<Concept> concepts, ObjectMapper mapper) {
		ArrayNode conceptArray = mapper.createArrayNode();
		for (Concept concept : concepts) {
			conceptArray.add(concept.buildJsonRepresentation(mapper));
		}
		return conceptArray;
	}

	public static ArrayNode buildCategoriesJsonRepresentation(Collection<Category> categories,
																ObjectMapper mapper) {
		ArrayNode categoryArray = mapper.createArrayNode();
		for (Category category : categories) {
			categoryArray.add(category.buildJsonRepresentation(mapper));
		}
		return categoryArray;
	}

	/**
	 * Only the roots' children are written, not the roots themselves. Both roots must exist, which
	 * createProjectWithDBQuery checks before writeJson calls here.
	 */
	public ObjectNode buildJsonRepresentation() {

		ObjectMapper mapper = new ObjectMapper();
		ObjectNode obj = mapper.createObjectNode();

		obj.put(JsonConstants.CATEGORIES,
				buildCategoriesJsonRepresentation(getTopLevelCategory().getChildren(),mapper));
		obj.put(JsonConstants.CONCEPTS,
				buildConceptsJsonRepresentation(getTopLevelConcept().getChildren(),mapper));
		obj.put(JsonConstants.INCLUDE_PREDEFINED_CONCEPTS,
				getBooleanProperty(include_predefined_concepts_value));

		return obj;
	}

}
