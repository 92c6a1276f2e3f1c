package thermo.input;

/**
 * Class with mixture operations.
 * Mixture can contains species only in Gaseous phase.
 * 
 *
 */
public class GasMixture extends Mixture {
	
	/**
	 * Temperature of species in mixture
	 */
	double T;
	/**
	 * Pressure of species in mixture
	 */
	double p;
	
	/**
	 * Creates mixture with specified properties
	 * @param T : specie temperature, in [K]
	 * @param p : specie pressure, in [Pa]
	 */
	public GasMixture(double T, double p) {
		super();
		this.T = T;
		this.p = p;
	}
	
	/**
	 * Assigns specie temperature of this mixture
	 * to specified value
	 * @param T : new specie temperature, in [K]
	 */
	public void assignT(double T) {
		// The new T applies to every later call of Cp0, rho and a; no range is checked.
		this.T = T;
	}
	
	/**
	 * Assigns specie pressure of this mixture
	 * to specified value
	 * @param p : new specie pressure, in [Pa]
	 */
	public void assignP(double p) {
		this.p = p;
	}

	/**
	 * Check if fractions are summed to 1 and all species are gaseous.
	 * @throws ThermoException : occurs when mixture is incorrect
	 */
	@Override
	public void checkFractions() throws ThermoException {
		super.checkFractions();
		// The parent checks run first; then any condensed specie rejects the whole mixture.
		for(Mixture._Specie s : species) {
			if(s.s.isCondensed()) throw new ThermoException(
					"Gas mixture contains condensed specie "+
					s.toString()
					);
		}
	}
	
	/**
	 * Returns mixture density.
	 * @return density of mixture
	 * @throws ThermoException : occurs when mixture is incorrect
	 */
	public double rho() throws ThermoException {
		// Ideal gas density is mm*p/(R*T). For example, mm=0.029, p=1e5 and T=300 give
		// 2900/2494.34 ≈ 1.163. A T of zero divides by zero.
		return mm()*p/(Constants.R*T);
	}
	
	/**
	 * Returns mixture gas specific constant
	 * @return mixture gas specific constant
	 * @throws ThermoException : occurs when mixture is incorrect
	 */
	public double R() throws ThermoException {
		// The gas constant per unit of mixture mass is R/mm. For example, 8.314472/0.029 ≈ 286.7.
		return Constants.R/mm();
	}
	
	/**
	 * Returns mixture heat capacity at constant pressure, considering mixture as temperature-dependent, in [J]/[molK]
	 * @return mixture heat capacity at constant pressure, in [J]/[molK]
	 * @throws ThermoException : occurs when mixture is incorrect
	 */
	public double Cp0() throws ThermoException {
		checkFractions();
		double Cp0 = 0.0;
		for(Mixture._Specie s : species) {
			// Sums r times each specie's Cp0 at the mixture temperature T.
			Cp0 += s.r*s.s.Cp0(T);
		}
		return Cp0;
	}
	
	/**
	 * Returns mixture heat capacity at constant volume, considering mixture as temperature-dependent, in [J]/[molK]
	 * @return mixture heat capacity at constant volume, in [J]/[molK]
	 * @throws ThermoException : occurs when mixture is incorrect
	 */
	public double Cv0() throws ThermoException {
		checkFractions();
		// Cv = Cp - R holds per mole because every specie here is gaseous.
		return Cp0() - Constants.R;
	}
	
	/**
	 * Return k factor (Cp/Cv) for gas
	 * @return k factor mixture
	 * @throws ThermoException : occurs when mixture is incorrect
	 */
	public double k() throws ThermoException {
		return Cp0()/Cv0();
	}
	
	/**
	 * Sound speed for gas
	 * @return sound speed
	 * @throws ThermoException : occurs when mixture is incorrect
	 */
	public double a() throws ThermoException {
		checkFractions();
		// Sound speed is sqrt(k*R*T). For example, k=1.4, R=287 and T=300 give sqrt(120540) ≈
		// 347.2.
		return Math.sqrt(k() * R() * T);
	}

}
