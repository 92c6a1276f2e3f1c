/*
 * Round-trips the Input tab's data through a PropertiesFile: one InputData writes it, a fresh
 * InputData reads it back, and the assertions compare the values, units and flags that come back.
 * Component names are looked up in the species database when the file is read, and a name it
 * cannot find is dropped.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import thermo.input.Database;

/** Save and Load of the Input tab, without the file dialogs. */
public class InputDataTest {

	@BeforeClass
	public static void loadDatabase() throws Exception {
		// Loaded once for the whole class, because every component name in these tests is resolved
		// against this database.
		Database.loadStdDatabase(false);
	}

	@Test
	public void savedFormLoadsBack() {
		// Filled as checkData fills it: reset, then only the fields in use.
		InputData saved = new InputData();
		saved.reset();
		saved.setPk(100, InputData.P_UNITS.atm);
		// The second argument 1 must select alpha, since after loading the unit is alpha and
		// isAssignAlpha is true.
		saved.setKm(0.8, 1);
		saved.addOxidizer("O2(L)", 1.0);
		saved.addFuel("CH4(L)", 0.6);
		saved.addFuel("H2(L)", 0.4);
		PropertiesFile file = new PropertiesFile();
		saved.writeToPropertiesFile(file);

		InputData loaded = new InputData();
		loaded.readFromPropertiesFile(file);
		assertEquals(100, loaded.getPk(false), 0);
		assertEquals(InputData.P_UNITS.atm, loaded.getPk_u());
		assertEquals(0.8, loaded.getKm(), 0);
		assertEquals(InputData.COMPONENTS_RATIO_UNITS.alpha, loaded.getKm_u());
		assertTrue(loaded.isAssignAlpha());
		assertEquals(InputData.H_UNITS.KJ_PER_KG, loaded.getH1_u());
		assertTrue(loaded.isAssignKm());
		assertFalse(loaded.isCalculateNozzleFlow());
		assertEquals("O2(L)", loaded.getOxidizer().get(0).getName());
		assertEquals(2, loaded.getFuel().size());
		// Only the sum is compared, so 0.6 plus 0.4 must still make 1 to within 1e-12, in
		// whichever order the fuels come back.
		assertEquals(1.0, loaded.getFuel().get(0).getMf() + loaded.getFuel().get(1).getMf(), 1e-12);
	}

	@Test
	public void unknownSpeciesIsSkipped() {
		PropertiesFile file = new PropertiesFile();
		// Keys of the form propellant.1.n go to the oxidizer list and propellant.2.n to the fuel
		// list, as the expected counts show. The unknown name is skipped without stopping the
		// read.
		file.set("propellant.1.0.name", "NoSuchSpecies");
		file.set("propellant.1.1.name", "O2(L)");
		file.set("propellant.2.0.name", "H2(L)");
		InputData loaded = new InputData();
		loaded.readFromPropertiesFile(file);
		assertEquals(1, loaded.getOxidizer().size());
		assertEquals("O2(L)", loaded.getOxidizer().get(0).getName());
		assertEquals(1, loaded.getFuel().size());
	}

	@Test
	public void exitAreaRatioChoiceLoadsBack() {
		InputData saved = new InputData();
		saved.setAssignFar(true);
		saved.setFar(20);
		PropertiesFile file = new PropertiesFile();
		saved.writeToPropertiesFile(file);
		InputData loaded = new InputData();
		loaded.readFromPropertiesFile(file);
		assertTrue(loaded.isAssignFar());
		assertFalse(loaded.isAssignPa());

		// A file without the choice starts from the defaults: exit pressure.
		file = new PropertiesFile();
		file.set("pk", "7");
		// loaded still holds the exit area ratio choice from the first read, so this read must
		// reset the choice rather than keep it.
		loaded.readFromPropertiesFile(file);
		assertTrue(loaded.isAssignPa());
		assertFalse(loaded.isAssignFar());
	}
}
