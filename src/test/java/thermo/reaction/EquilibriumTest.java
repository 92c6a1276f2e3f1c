/*
 * Runs the three equilibrium checks of test.Test, at fixed pressure with temperature, enthalpy or
 * entropy, after loading the standard database once. Each check must return true.
 */
package thermo.reaction;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import thermo.input.Database;

/** test.Test's three equilibrium problems against the reference state that it holds. */
public class EquilibriumTest {

	@BeforeClass
	public static void loadDatabase() throws Exception {
		Database.loadStdDatabase(false);
	}

	@Test
	public void pressureAndTemperature() throws Exception {
		assertTrue(test.Test.testIsothermicReaction());
	}

	@Test
	public void pressureAndEnthalpy() throws Exception {
		assertTrue(test.Test.testIsoentalpicReaction());
	}

	@Test
	public void pressureAndEntropy() throws Exception {
		assertTrue(test.Test.testIsoentropicReaction());
	}
}
