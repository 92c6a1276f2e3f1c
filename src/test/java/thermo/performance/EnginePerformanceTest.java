/*
 * Runs the whole performance calculation on LOX/LH2 inputs built as the Input tab builds them, and
 * compares temperatures, pressures, impulses and ratios with reference values at 0.1 % tolerance.
 * loxLh2 gives the base case, and gases swaps the liquids for gases at assigned temperatures. Each
 * test changes a few settings, calls solve and reads the chamber, throat and exit states from the
 * result. Throttling tests start from an already solved performance.
 */
package thermo.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import gui.InputData;
import thermo.input.Database;
import thermo.input.ThermoException;

/**
 * Engine performance as the window computes it: gui.InputData filled as the Input tab fills it,
 * then TheoreticalPerformance.solve(). The references are NASA CEA results for LOX/LH2.
 */
public class EnginePerformanceTest {

	@BeforeClass
	public static void loadDatabase() throws Exception {
		Database.loadStdDatabase(false);
	}

	/** LOX/LH2 as the Input tab fills it: Km 5.5, 7 MPa, nozzle flow to 0.1 MPa. */
	static InputData loxLh2() {
		InputData data = new InputData();
		data.setPk(7, InputData.P_UNITS.MPa);
		data.setKm(5.5, InputData.COMPONENTS_RATIO_UNITS.km);
		data.addOxidizer("O2(L)", 1.0);
		data.addFuel("H2(L)", 1.0);
		data.setCalculateNozzleFlow(true);
		data.setAssignPa(true);
		data.setPa(0.1, InputData.P_UNITS.MPa);
		return data;
	}

	/** O2 and H2 gases at assigned temperatures, otherwise as loxLh2(). */
	static InputData gases(double oxT0, double fuelT0) {
		InputData data = loxLh2();
		// The liquids added by loxLh2 are removed, so each side holds only its gas.
		data.getOxidizer().clear();
		data.getFuel().clear();
		data.setAssignPropT(true);
		data.addOxidizer("O2", 1.0, oxT0);
		data.addFuel("H2", 1.0, fuelT0);
		return data;
	}

	static TheoreticalPerformance solve(InputData data) throws Exception {
		TheoreticalPerformance p = new TheoreticalPerformance(data);
		p.solve();
		return p;
	}

	/** Relative tolerance of 0.1 %. */
	static void assertClose(double expected, double actual) {
		// For example, 2340.2 allows ±2.3402. The absolute value keeps the tolerance positive when
		// the expected value is negative.
		assertEquals(expected, actual, Math.abs(expected) * 1e-3);
	}

	@Test
	public void infiniteChamberToExitPressureMatchesCea() throws Exception {
		TheoreticalPerformance p = solve(loxLh2());
		assertClose(2340.2, p.performance.getBetta());
		assertClose(3781.5, p.nozzle_exit.Is());
		assertClose(4093.2, p.nozzle_exit.Is_v());
		assertClose(3399.77, p.performance.getReaction(1).T());
		assertClose(3193.91, p.performance.getReaction(2).T());
		assertClose(1856.78, p.nozzle_exit.T());
		assertClose(9.3215, p.nozzle_exit.Fr());
	}

	@Test
	public void reactionOnlyFillsTheChamberState() throws Exception {
		InputData data = loxLh2();
		data.setCalculateNozzleFlow(false);
		TheoreticalPerformance p = solve(data);
		// Without nozzle flow, performance stays null and only the injector reaction is filled, at
		// 7 MPa given in Pa.
		assertNull(p.performance);
		assertClose(3399.77, p.reaction_inj.T());
		assertClose(7e6, p.reaction_inj.p());
	}

	@Test
	public void assignedComponentTemperaturesHeatTheChamber() throws Exception {
		double[] chamberT = new double[2];
		double[] T0 = {298.15, 600};
		for (int i = 0; i < 2; ++i) {
			InputData data = gases(T0[i], T0[i]);
			data.setCalculateNozzleFlow(false);
			chamberT[i] = solve(data).reaction_inj.T();
		}
		// Heating both gases from 298.15 to 600 must raise the chamber temperature by more than
		// 10.
		assertTrue(chamberT[1] > chamberT[0] + 10);
	}

	@Test
	public void assignedStandardEnthalpiesGiveTheStandardChamber() throws Exception {
		InputData data = loxLh2();
		data.setCalculateNozzleFlow(false);
		data.setAssignH(true);
		// thermo.inp: O2(L) -12979 J/mol at 31.9988 g/mol, H2(L) -9012 J/mol at 2.01588 g/mol.
		data.setH1(-12979.0 / 31.9988, InputData.H_UNITS.KJ_PER_KG);
		data.setH2(-9012.0 / 2.01588, InputData.H_UNITS.KJ_PER_KG);
		// Assigning the enthalpies that the database holds must give back the same chamber
		// temperature as the standard case, 3399.77.
		assertClose(3399.77, solve(data).reaction_inj.T());
	}

	@Test
	public void exitAreaRatioMatchesCea() throws Exception {
		InputData data = loxLh2();
		data.setAssignFar(true);
		data.setFar(20);
		TheoreticalPerformance p = solve(data);
		// With the exit area ratio assigned, the exit pressure is a result and no longer the 0.1
		// MPa input.
		assertClose(35794, p.nozzle_exit.p());
		assertClose(1532.31, p.nozzle_exit.T());
		assertClose(4302.0, p.nozzle_exit.Is_v());
	}

	@Test
	public void finiteChamberByContractionRatioMatchesCea() throws Exception {
		InputData data = loxLh2();
		data.setAssignInputConditions(true);
		data.setAssignFcr(true);
		data.setFcr(2.0);
		TheoreticalPerformance p = solve(data);
		// CEA, Ac/At = 2: end of the combustor at 62.881 bar, 3373.99 K; throat 3190.36 K.
		assertClose(6.2881e6, p.performance.getReaction(1).p());
		assertClose(3373.99, p.performance.getReaction(1).T());
		assertClose(3190.36, p.performance.getReaction(2).T());
		assertClose(1874.41, p.nozzle_exit.T());
		assertClose(8.9859, p.nozzle_exit.Fr());
	}

	@Test
	public void frozenFlowByAreaRatioAndByPressureAgree() throws Exception {
		InputData byRatio = loxLh2();
		byRatio.setFrozen(true);
		byRatio.setFrozenFr(true);
		byRatio.setFrozenP(false);
		// Because setFrozenP is false, the composition freezes at the section with area ratio 2
		// rather than at a given pressure.
		byRatio.setFrf(2.0);
		TheoreticalPerformance frozen = solve(byRatio);
		TheoreticalPerformance equilibrium = solve(loxLh2());
		// The frozen flow goes on from the throat that the equilibrium flow found.
		assertEquals(frozen.performance.getReaction(2).T(), frozen.frozenPerformance.getReaction(2).T(), 0);
		// Freezing the composition loses the recombination heat: less impulse, a colder exit.
		assertTrue(frozen.nozzle_exit.Is() < equilibrium.nozzle_exit.Is());
		assertTrue(frozen.nozzle_exit.T() < equilibrium.nozzle_exit.T());

		// Freezing at the pressure of that section gives the same flow.
		InputData byPressure = loxLh2();
		byPressure.setFrozen(true);
		byPressure.setFrozenP(true);
		// The pressure at which the ratio-based run froze is fed back in Pa, so both runs freeze
		// at the same section.
		byPressure.setPf(frozen.frozenPerformance.getEquilibriumSection().p(), InputData.P_UNITS.Pa);
		TheoreticalPerformance same = solve(byPressure);
		assertClose(frozen.nozzle_exit.Is(), same.nozzle_exit.Is());
		assertClose(frozen.nozzle_exit.T(), same.nozzle_exit.T());
	}

	@Test
	public void frozenPressureSetBeforeSolvingIsThePressure() throws Exception {
		InputData data = loxLh2();
		data.setCalculateNozzleFlow(false);
		// Built directly on the chamber state. The pressure is set before solve, and it must
		// remain the freezing pressure afterwards.
		Frozen frozen = new Frozen(solve(data).reaction_inj);
		frozen.setFrozenPressure(1e6);
		frozen.solve(false);
		assertClose(1e6, frozen.getEquilibriumSection().p());
	}

	@Test
	public void aComponentThatCannotBeAddedStopsTheCalculation() throws Exception {
		// H2 gas has no data below 200 K, so it cannot enter at 100 K.
		InputData propellant = loxLh2();
		propellant.setAssignPropT(true);
		// With mass fraction 0, only the temperature of 100 can cause the failure.
		propellant.addFuel("H2", 0.0, 100);
		InputData mixture = loxLh2();
		// The second case gives all components as one mixture instead of an oxidizer-to-fuel
		// ratio, and both routes must report the same message.
		mixture.setAssignKm(false);
		mixture.getOxidizer().clear();
		mixture.addComponent("O2(L)", 0.8);
		mixture.addComponent("H2(L)", 0.2);
		mixture.addComponent("H2", 0.0, 100);
		for (InputData data : new InputData[] {propellant, mixture}) {
			try {
				solve(data);
				fail("H2 at 100 K");
			} catch (ThermoException expected) {
				// The temperature appears as 100.0, the string form of the double.
				assertTrue(expected.getMessage().contains("Unsupported T=100.0 for H2"));
			}
		}
	}

	@Test
	public void kmZeroFindsTheOptimumMixture() throws Exception {
		InputData data = loxLh2();
		// A ratio of 0 asks the solver to search for the mixture ratio with the highest vacuum
		// impulse.
		data.setKm(0, InputData.COMPONENTS_RATIO_UNITS.km);
		TheoreticalPerformance optimum = solve(data);
		double km = optimum.prop.km();
		// CEA: the vacuum impulse to 0.1 MPa is highest at O/F 4.4.
		assertEquals(4.4, km, 0.05);
		// Ratios 0.3 below and 0.3 above must both give less vacuum impulse, so the ratio found is
		// a maximum at that spacing.
		for (double other : new double[] {km - 0.3, km + 0.3}) {
			InputData near = loxLh2();
			near.setKm(other, InputData.COMPONENTS_RATIO_UNITS.km);
			assertTrue(solve(near).nozzle_exit.Is_v() < optimum.nozzle_exit.Is_v());
		}
	}

	@Test
	public void throttlingScalesTheMassFlow() throws Exception {
		InputData data = loxLh2();
		data.setAssignInputConditions(true);
		data.setFcr(2.0);
		TheoreticalPerformance full = solve(data);
		Equilibrium throttled = new Throttling(full.performance).throttle(0.7);
		// The mass flow must scale by 0.7 to within 1e-4, and the chamber pressure must fall below
		// 0.75 of 7 MPa.
		assertEquals(0.7, throttled.getMr() / full.performance.getMr(), 1e-4);
		assertTrue(throttled.getReaction(0).p() < 0.75 * 7e6);

		try {
			// A ratio of 2.5 must be refused with this message.
			new Throttling(full.performance).throttle(2.5);
			fail("a throttle ratio above 2 is refused");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("invalid throttling ratio"));
		}
	}

	@Test
	public void throttlingKeepsTheAssignedPropellantTemperatures() throws Exception {
		// 4.9 is 0.7 of 7, so the throttled chamber is compared with one solved directly at 4.9
		// MPa with the same gas temperatures.
		double[] pk = {7, 4.9};
		TheoreticalPerformance[] p = new TheoreticalPerformance[2];
		for (int i = 0; i < 2; ++i) {
			InputData data = gases(600, 400);
			data.setPk(pk[i], InputData.P_UNITS.MPa);
			p[i] = solve(data);
		}
		Equilibrium throttled = new Throttling(p[0].performance).throttle(0.7);
		double direct = p[1].performance.getReaction(1).T();
		assertEquals(direct, throttled.getReaction(1).T(), direct * 1e-4);
	}
}
