package thermo.performance;

import thermo.input.Mixture;

/**
 * Derives a throttled operating point from a solved full-thrust Equilibrium, reusing its initial
 * mixture and enthalpy.
 */
public class Throttling {

	protected Equilibrium fullThrust;

	public Throttling(Equilibrium equilibrium) {
		this.fullThrust = equilibrium;
	}

	/**
	 * A factor of exactly 1.0 returns fullThrust itself. Accepted factors otherwise lie in [1e-6,
	 * 2], anything else throws.
	 */
	public final Equilibrium throttle(double throttleFactor) throws Exception {

		// if the throttling factor is 1
		// return the provided equilibrium
		if (1.0D == throttleFactor)
			return fullThrust;

		// check for illegal throttle ratio
		if (throttleFactor < 1e-6 || throttleFactor > 2)
			throw new Exception("Could not find the throttling characteristics: invalid throttling ratio " + throttleFactor);

		// retrieve initial mixture and the total enthalpy the full-thrust engine was solved with
		Mixture mix = fullThrust.reaction_f.getInitialMixture();
		double H = fullThrust.reaction_f.H() * fullThrust.reaction_f.getReactingMixture().getResultMixtureQuantaty();

		Equilibrium throttled = new Equilibrium(new thermo.reaction.Equilibrium(mix));
		throttled.reaction_f.setH(H);
		// First guess: chamber pressure scaled by the throttle factor.
		throttled.reaction_f.setP(fullThrust.reaction_f.p() * throttleFactor);

		// If a fixed contraction ratio is set then assume that the given
		// throttled propellant mass flow rate is
		// achieved by varying the chamber pressure with the same contraction
		// ratio
		if (0.0D != fullThrust.Fcr) {

			// With a fixed Fcr, pressure is iterated until the mass flow rate is within 1e-5
			// relative of fullThrust.mr * throttleFactor.
			final int THROTTLING_MAX_ITERATION = 20;
			final double TOLERANCE = 1e-5;

			// the target (throttled) propellant mass flow rate
			double mr_fin = fullThrust.mr * throttleFactor;

			int j;
			for (j = 0; j < THROTTLING_MAX_ITERATION; j++) {
				throttled.setFcr(fullThrust.Fcr);
				throttled.solve(true);

				// calculate the residual epsilon
				double epsilon = Math.abs(1.0D - throttled.mr / mr_fin);

				// if epsilon < TOLERANCE then throttled should be the new chamber yard stick
				if (epsilon < TOLERANCE) {
					return throttled;
				} 
				
				// An unconverged last pass throws.
				if(THROTTLING_MAX_ITERATION - 1 == j) throw new Exception("Could not find the throttling characteristics within " + THROTTLING_MAX_ITERATION + " iterations!");

				// find a better estimate of the thrust chamber pressure in order to
				// throttle to the desired mass flow rate
				double p = throttled.reaction_f.p() * (2.0 - throttled.mr / mr_fin);
				
				
				// Rebuilt at p = p*(2 - mr/mr_fin); e.g. a flow 5% above target gives p*0.95.
				throttled = new Equilibrium(new thermo.reaction.Equilibrium(mix));
				throttled.reaction_f.setH(H);
				throttled.reaction_f.setP(p);

			}
			return throttled;
		} else
		// fixed combustion chamber pressure
		{

			// Without Fcr, only the pressure scales and a single solve is enough.
			throttled.solve(false);
			return throttled;
		}

	}
}
