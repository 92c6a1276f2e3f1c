/*
 * Development driver that solves one hydrogen peroxide/water propellant case at fixed pressure and
 * entropy with verbose output. It then prints the specific enthalpy, the specific entropy and the
 * resulting mixture.
 */
package test;

import thermo.input.Database;
import thermo.input.Propellant;
import thermo.reaction.Equilibrium;

public class TestDev {

	public static Equilibrium initTestReaction() throws Exception {
		Propellant prop = new Propellant(4.0);
		prop.addComponent(Propellant.Type.OXIDIZER, "H2O2(L)");
		prop.addComponent(Propellant.Type.FUEL, "H2O(L)");
		
		Equilibrium reaction = new Equilibrium(prop.getMixture());
		reaction.setP(1000000.0);
		reaction.setVerbose(true);
		
		return reaction;
	}
	
	
	public static void main(String[] args) throws Exception {
		Database.loadStdDatabase(false);
		
		Equilibrium e = initTestReaction();
		// Replaces the 1 MPa pressure set in initTestReaction before entropy is fixed and the
		// solver runs.
		e.setP(1.5034e6);
		e.setS(212.179);
		e.solve();
		
		System.out.println(e.H_spec());
		System.out.println(e.S_spec());
		
		e.printMixture();
	}
	
}
