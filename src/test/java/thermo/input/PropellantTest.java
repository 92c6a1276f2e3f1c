/*
 * Checks the Propellant and Mixture rules behind the injector reaction. Three ways of giving the
 * component temperatures must give the same enthalpy. Merged mass fractions are validated only
 * when checkFractions runs. A BigMolecule scales a copy of its formula, not the database species.
 * A gas's entropy must match its dimensionless form.
 */
package thermo.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

/** The propellant and mixture rules that the injector reaction is built from. */
public class PropellantTest {

	@BeforeClass
	public static void loadDatabase() throws Exception {
		Database.loadStdDatabase(false);
	}

	@Test
	public void referenceTemperaturesSetTheEnthalpy() throws Exception {
		Propellant byFraction = new Propellant(5.5);
		byFraction.addComponent(Propellant.Type.OXIDIZER, "O2", 600, 1.0);
		byFraction.addComponent(Propellant.Type.FUEL, "H2", 400, 1.0);
		// Without a mass fraction each component is the whole of its side.
		Propellant byTemperature = new Propellant(5.5);
		byTemperature.addComponent(Propellant.Type.OXIDIZER, "O2", 600);
		byTemperature.addComponent(Propellant.Type.FUEL, "H2", 400);
		// The absolute tolerance of 1e-9 means the three ways must agree to rounding, not just
		// roughly.
		assertEquals(byFraction.H(), byTemperature.H(), 1e-9);
		assertEquals(1.0, byTemperature.getMixture().getMassFraction(Database.getInstance().find("O2"))
				+ byTemperature.getMixture().getMassFraction(Database.getInstance().find("H2")), 1e-12);

		Propellant assigned = new Propellant(5.5);
		assigned.addComponent(Propellant.Type.OXIDIZER, "O2");
		assigned.addComponent(Propellant.Type.FUEL, "H2");
		assigned.assignT0(Propellant.Type.OXIDIZER, 600);
		assigned.assignT0(Propellant.Type.FUEL, "H2", 400);
		assertEquals(byFraction.H(), assigned.H(), 1e-9);
	}

	@Test
	public void mergedFractionsAreCheckedAgain() throws Exception {
		Mixture merged = new Mixture();
		merged.addSpecie("O2", 0.5);
		merged.addSpecie("H2", 0.5);
		// This check passes, because the fractions are 0.5 and 0.5.
		merged.checkFractions();
		Mixture oxygen = new Mixture();
		oxygen.addSpecie("O2");
		// Adding pure O2 with weight 0.5 raises O2 to 1.0 while H2 stays at 0.5, so the fractions
		// sum to 1.5 and the next check must throw.
		merged.addMixture(oxygen, 0.5);
		assertEquals(1.0, merged.getMassFraction(Database.getInstance().find("O2")), 0);
		try {
			merged.checkFractions();
			fail("mass fractions summing to 1.5");
		} catch (ThermoException expected) {
			assertEquals("Invalid mass fraction", expected.getMessage());
		}
	}

	@Test
	public void bigMoleculeScalesItsFormulaOnce() {
		Specie o2 = Database.getInstance().find("O2(L)");
		BigMolecule big = new BigMolecule(o2, 3);
		// The formula is read twice, and the second read must still give 3 × 2 = 6, not 18, so the
		// scaling is applied only once.
		big.getFormula();
		assertEquals(6, big.getFormula()[0].getNumber(), 0);
		// Both the species that was passed in and a fresh database lookup must still show 2, so
		// scaling must not write into the shared species' formula.
		assertEquals(2, o2.getFormula()[0].getNumber(), 0);
		assertEquals(2, Database.getInstance().find("O2(L)").getFormula()[0].getNumber(), 0);
	}

	@Test
	public void gasEntropyAgreesWithItsDimensionlessForm() throws Exception {
		Specie o2 = Database.getInstance().find("O2");
		assertEquals(o2.S_tilde(1000, 2e5, 0.5) * 8.314472, o2.S(1000, 2e5, 0.5), 1e-9);
	}
}
