/*
 * Builds a fresh PostgreSQL database once per class, then drives exportsca.main end to end. Each
 * test writes a properties file from the shared export.properties plus extra lines, runs the
 * exporter, and checks the JSON file and the captured console text. export sets the output field
 * as a side effect, so each assertion on output refers to the latest export call. The grant made
 * in stopsOnDatabaseErrors stays until the next class run recreates the database.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs exportsca.main against a database of its own on the local PostgreSQL.
 */
public class ExportTest {
	private static final String SERVER = "jdbc:postgresql://localhost:5432/";
	private String output;

	@BeforeClass
	public static void createDatabase() throws Exception {
		try (Connection conn = DriverManager.getConnection(SERVER + "postgres", "postgres", "")) {
			Statement stmt = conn.createStatement();
			// Runs on the postgres database because a database cannot be dropped while connected
			// to it; the database goes before the role because grants to the role inside the old
			// database would otherwise block DROP ROLE.
			stmt.execute("DROP DATABASE IF EXISTS sca2vtaport_test");
			stmt.execute("CREATE DATABASE sca2vtaport_test");
			stmt.execute("DROP ROLE IF EXISTS sca2vtaport_reader");
			stmt.execute("CREATE ROLE sca2vtaport_reader LOGIN");
		}
		try (Connection conn = DriverManager.getConnection(SERVER + "sca2vtaport_test", "postgres", "")) {
			Statement stmt = conn.createStatement();
			stmt.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), "UTF-8"));
			// Only p1 has full data: six categories under Top c0 and three concepts under Top k0;
			// p2 has just a Top category, p3 nothing. After the value, concept columns run
			// preDefined, enabled, caseInsensitive, priority, as the assertions read them. The
			// reader role may read project tables but not category or concept.
			stmt.execute("INSERT INTO project VALUES ('p1', 'u1', 'News'), ('p2', 'u2', 'News'), ('p3', 'u3', 'News');"
				+ "GRANT SELECT ON project, project_property TO sca2vtaport_reader;"
				+ "INSERT INTO project_property VALUES ('p1', 'LANGUAGE', 'German'),"
				+ " ('p1', 'INCLUDE_PREDEFINED_CONCEPTS', 'false');"
				+ "INSERT INTO category VALUES ('c0', 'p1', NULL, 'Top', NULL, false),"
				+ " ('c1', 'p1', 'c0', 'Sports', 'sport', true),"
				+ " ('c2', 'p1', 'c1', 'Soccer', 'goal', false),"
				+ " ('c3', 'p1', 'c1', 'Tennis', 'racket', false),"
				+ " ('c4', 'p1', 'c0', 'Politics', 'vote', false),"
				+ " ('c5', 'p1', 'c4', 'Elections', 'poll', false),"
				+ " ('d0', 'p2', NULL, 'Top', NULL, false);"
				+ "INSERT INTO concept VALUES ('k0', 'p1', NULL, 'Top', NULL, false, true, false, 0),"
				+ " ('k1', 'p1', 'k0', 'nlpPerson', '', true, true, false, 10),"
				+ " ('k2', 'p1', 'k0', 'Team', 'CLASSIFIER:Bayern', false, true, true, 20),"
				+ " ('k3', 'p1', 'k2', 'Club', 'CLASSIFIER:Verein', false, false, false, 5);");
		}
	}

	/** Runs the exporter with export.properties and the given extra lines; returns the JSON written, or null. */
	private JsonNode export(boolean verbose, String... lines) throws Exception {
		File properties = File.createTempFile("export", ".properties");
		File json = File.createTempFile("export", ".json");
		// Deleted so that its existence after the run shows whether the exporter wrote anything;
		// export returns null otherwise.
		json.delete();
		String text = new String(Files.readAllBytes(Paths.get("src/test/resources/export.properties")), "UTF-8");
		Files.write(properties.toPath(), (text + String.join("\n", lines) + "\n").getBytes("UTF-8"));

		PrintStream stdout = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Console output is captured so tests can match messages; the finally block restores
		// System.out even if main throws.
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			if (verbose)
				exportsca.main(new String[] {"-verbose", properties.getPath(), json.getPath()});
			else
				exportsca.main(new String[] {properties.getPath(), json.getPath()});
		} finally {
			System.setOut(stdout);
		}
		output = captured.toString("UTF-8");
		return json.exists() ? new ObjectMapper().readTree(json) : null;
	}

	@Test
	public void exportsCategoryAndConceptTrees() throws Exception {
		JsonNode json = export(true);
		// p1 has six category rows; five is the count without the top-level row c0.
		assertTrue(output, output.contains("5 categories found for the project."));
		assertTrue(output, output.contains("-- Contents Exported --"));

		// Top itself is not exported: the list holds its two children, Sports then Politics.
		JsonNode politics = json.get("categories").get(1);
		assertEquals(2, json.get("categories").size());
		assertEquals("Politics", politics.get("name").getTextValue());
		assertEquals("vote", politics.get("value").getTextValue());
		assertEquals("poll", politics.get("children").get(0).get("value").getTextValue());

		JsonNode concepts = json.get("concepts");
		assertEquals(2, concepts.size());
		// Exact text also checks key order and that no id or parent id is written.
		assertEquals("{\"name\":\"nlpPerson\",\"value\":\"\",\"enabled\":true,\"preDefined\":true,"
			+ "\"caseInsensitive\":false,\"priority\":10,\"children\":[]}", concepts.get(0).toString());
		JsonNode club = concepts.get(1).get("children").get(0);
		assertEquals("Club", club.get("name").getTextValue());
		assertFalse(club.get("enabled").getBooleanValue());
		assertEquals(5, club.get("priority").getIntValue());
		assertTrue(concepts.get(1).get("caseInsensitive").getBooleanValue());

		assertFalse(json.get("includePredefinedConcepts").getBooleanValue());
		assertFalse(json.has("language") || json.has("rollup") || json.has("deletesubrule"));
	}

	@Test
	public void rollsUpAutomaticallyCreatedCategories() throws Exception {
		JsonNode sports = export(false).get("categories").get(0);
		// With no extra lines Sports is rolled up: its own value sport joined with children goal
		// and racket, and the children are then removed.
		assertEquals("(OR, sport, (OR, goal, racket))", sports.get("value").getTextValue());
		assertEquals(0, sports.get("children").size());

		sports = export(false, "Rollup=false", "DeleteSubrule=false").get("categories").get(0);
		assertEquals("sport", sports.get("value").getTextValue());
		assertEquals("Tennis", sports.get("children").get(1).get("name").getTextValue());
	}

	@Test
	public void addsOptionalFields() throws Exception {
		JsonNode json = export(false, "AddLanguage=true", "AddRollup=true", "AddDeleteSubrule=true",
			"Rollup=false", "DeleteSubrule=true");
		assertEquals("German", json.get("language").getTextValue());
		assertFalse(json.get("rollup").getBooleanValue());
		assertTrue(json.get("deletesubrule").getBooleanValue());
	}

	@Test
	public void reportsMissingProject() throws Exception {
		assertNull(export(false, "Projectname=Sport"));
		assertTrue(output, output.contains("Error: No records found for project \"Sport\" of the user \"u1\"."));
	}

	@Test
	public void reportsProjectWithoutTopLevelCategoryOrConcept() throws Exception {
		assertNull(export(false, "Userid=u3"));
		assertTrue(output, output.contains("Error: No top-level category or concept found for project \"News\"."));
		// p2 has a Top category but no concepts, so one missing tree is enough for the error.
		assertNull(export(false, "Userid=u2"));
		assertTrue(output, output.contains("Error: No top-level category or concept found for project \"News\"."));
	}

	@Test
	public void stopsOnDatabaseErrors() throws Exception {
		// The reader can read project but not category, so the run stops with the database's own
		// message and prints no top-level error.
		assertNull(export(false, "Dbuser=sca2vtaport_reader"));
		assertTrue(output, output.contains("permission denied for table category"));
		assertFalse(output, output.contains("No top-level"));

		try (Connection conn = DriverManager.getConnection(SERVER + "sca2vtaport_test", "postgres", "")) {
			// After this grant the same run fails on concept instead, showing category is read
			// before concept.
			conn.createStatement().execute("GRANT SELECT ON category TO sca2vtaport_reader");
		}
		assertNull(export(false, "Dbuser=sca2vtaport_reader"));
		assertTrue(output, output.contains("permission denied for table concept"));
		assertFalse(output, output.contains("No top-level"));
	}
}
