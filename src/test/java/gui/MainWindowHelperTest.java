/*
 * Checks how the start arguments given to MainWindowHelper.init fill the shared species database.
 * Each start clears the singleton first, so every call begins from the same empty state, whatever
 * ran before it.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

import thermo.input.Database;

/** The database arguments of the start, each from an empty database as at program start. */
public class MainWindowHelperTest {

	static void start(String... args) throws Exception {
		Database.getInstance().clear();
		MainWindowHelper.init(args);
	}

	@Test
	public void enlargementAddsItsSpecies() throws Exception {
		start();
		assertNull(Database.getInstance().get("HTPB"));
		// The size without arguments is kept, so the enlargement can be checked to add exactly
		// four species.
		int standard = Database.getInstance().size();

		start("useEnlargement=yes");
		assertNotNull(Database.getInstance().get("HTPB"));
		assertEquals(2524 * 4.184, Database.getInstance().get("OF2(L)").H0(167.0), 1e-6);
		assertEquals(standard + 4, Database.getInstance().size());
	}

	@Test
	public void externalDatabaseReplacesTheStandardOne() throws Exception {
		start("useExternal=" + new File("src/test/resources/cryogenic.inp").getAbsolutePath());
		assertEquals(2, Database.getInstance().size());
		assertNotNull(Database.getInstance().get("O2(L)"));
		assertNull(Database.getInstance().get("CO2"));
	}

	@Test
	public void anArgumentWithoutAValueIsSkipped() throws Exception {
		// A bare word without a value must not stop the parsing of the argument that follows it.
		start("language", "useEnlargement=yes");
		assertNotNull(Database.getInstance().get("HTPB"));
	}
}
