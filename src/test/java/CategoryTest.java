/*
 * Checks the value an auto-created Category rolls up: blank child values are skipped, several
 * children nest as (OR, a, b), and a blank own value is left out.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Branches of Category.setRollUpValue for a category created automatically.
 */
public class CategoryTest {

	private String rollUp(String value, String... childValues) {
		Project project = new Project();
		Category category = new Category(project, "1", null, 1, "Auto", value);
		for (String childValue : childValues) {
			// Each child is registered in the project by its constructor and also added by hand to
			// the parent's list.
			category.getChildren().add(new Category(project, null, "1", 2, "Child", childValue));
		}
		category.setIsAutoCat(true);
		category.setRollUpValue(false, null);
		return category.getRollupValue();
	}

	@Test
	public void copiesOwnRuleWithoutSubRules() {
		assertEquals("own", rollUp("own", "", " "));
	}

	@Test
	public void joinsOneSubRule() {
		assertEquals("(OR, own, a)", rollUp("own", "a"));
	}

	@Test
	public void joinsSeveralSubRules() {
		assertEquals("(OR, own, (OR, a, b))", rollUp("own", "a", "b"));
	}

	@Test
	public void leavesOutEmptyOwnRule() {
		assertEquals("(OR, a, b)", rollUp(" ", "a", "b"));
	}
}
