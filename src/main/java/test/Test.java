/*
 * Checks the equilibrium solver on a liquid O2/H2 propellant at fixed pressure with temperature,
 * enthalpy or entropy held constant. Each test builds a fresh reaction with initTestReaction,
 * fixes one variable, solves it and passes the result to checkReaction. checkReaction compares it
 * against the shared reference constants. All three modes are checked against the same T, H, S, N
 * and fractions, so each has to reach that one state. main loads the species database before any
 * test runs.
 */
package test;

import thermo.input.Database;
import thermo.input.Propellant;
import thermo.reaction.Equilibrium;

public class Test {
	
	/**
	 * Reference results. Each check is relative with tolerance 1e-6, so for example T may differ
	 * by about 0.0034 K (3383.84 × 1e-6).
	 */
	public static final double T	= 3383.8440498999416,
							H	= -13046.958151997871,
							S	= 237.25476425858503,
							N	= 0.7695217495650672;
	/**
	 * Expected mole fractions, one per species in the order the reacting mixture lists them, since
	 * checkReaction compares r[i] with n(i).
	 */
	public static final double r[]	= {
		0.03349783887882755,
		0.2947944234933865,
		0.6345563049973871,
		5.614524503595401e-06,
		1.493686400901989e-05,
		0.0020677752279201086,
		0.0017217649241683273,
		1.5637555049639326e-09,
		0.03334133952604216
									};
	
	
	public static Equilibrium initTestReaction() throws Exception {
		Propellant prop = new Propellant(5.55157);
		prop.addComponent(Propellant.Type.OXIDIZER, "O2(L)");
		prop.addComponent(Propellant.Type.FUEL, "H2(L)");
		
		Equilibrium reaction = new Equilibrium(prop.getMixture());
		reaction.setP(5.33172e6);
		reaction.setVerbose(false);
		
		return reaction;
	}
	
	public static boolean checkReaction(Equilibrium reaction) throws Exception {
		// A mismatch clears this flag but the checks go on, so every deviating value is printed in
		// one run.
		boolean ret = true;
		double delta;
		
		// eval final temp
		delta = (reaction.T() - T)/T;
		if(Math.abs(delta) > 1.e-6) {
			System.out.println("Expected T=" + T + "; calculated T=" + reaction.T());
			ret = false;
		}
		
		// eval final enthalpy
		delta = (reaction.H() - H)/H;
		if(Math.abs(delta) > 1.e-6) {
			System.out.println("Expected H=" + H + "; calculated H=" + reaction.H());
			ret = false;
		}
		
		// eval final entropy
		delta = (reaction.S() - S)/S;
		if(Math.abs(delta) > 1.e-6) {
			System.out.println("Expected S=" + S + "; calculated S=" + reaction.S());
			ret = false;
		}
		
		// eval final specific quantaty
		double NN = reaction.getReactingMixture().getResultMixtureQuantaty();
		delta = (NN - N)/N;
		if(Math.abs(delta) > 1.e-6) {
			System.out.println("Expected N=" + N + "; calculated N=" + NN);
			ret = false;
		}
		
		
		// eval molar fractions
		for(int i = 0; i < reaction.getReactingMixture().size(); i++) {
			// The fraction is the species amount divided by the total NN read above, so NN must be
			// computed first.
			double rr = reaction.getReactingMixture().n(i)/NN;
			delta = (rr - r[i])/r[i];
			if(Math.abs(delta) > 1.e-6) {
				System.out.println("Expected r[" + i + "]=" + r[i] + "; calculated r["+i+"]=" + rr);
				ret = false;
			}
		}
		
		return ret;
	}
	
	public static boolean testIsothermicReaction() throws Exception {
		Equilibrium reaction = initTestReaction();
		reaction.setT(T, true);
		reaction.solve();
		
		return checkReaction(reaction);
	}
	
	public static boolean testIsoentalpicReaction() throws Exception {
		Equilibrium reaction = initTestReaction();
		reaction.setH(-10039.918063627618);
		reaction.solve();
		
		return checkReaction(reaction);
	}
	
	public static boolean testIsoentropicReaction() throws Exception {
		Equilibrium reaction = initTestReaction();
		reaction.setS(182.57270128491393);
		reaction.solve();
		
		return checkReaction(reaction);
	}
	
	public static void main(String[] args) throws Exception {
		// Loads the species data before any reaction is built, and every test depends on it.
		Database.loadStdDatabase(false);
		
		System.out.println("Testing (p,T)=const reaction...");
		if(testIsothermicReaction()) System.out.println("OK!"); else System.out.println("Fails!");
		System.out.println();
		System.out.println("Testing (p,H)=const reaction...");
		if(testIsoentalpicReaction()) System.out.println("OK!"); else System.out.println("Fails!");
		System.out.println();
		System.out.println("Testing (p,S)=const reaction...");
		if(testIsoentropicReaction()) System.out.println("OK!"); else System.out.println("Fails!");
	}

}
