/*
 * Finds the equilibrium composition of a reacting mixture at a set pressure, with temperature
 * either held fixed or solved from an assigned enthalpy or entropy, by a damped Newton iteration
 * on logarithmic mole numbers. solve() seeds the guess with reset(), then calls _solve()
 * repeatedly, checking condensed phases between passes. Each _solve cycle has solveSystem() build
 * and solve one linear system from the sum_* helpers, then applies scaled corrections to ln n, ln
 * Ng and ln T. Gaseous products take indices 0..NG-1 and condensed ones NG..NS-1. H_mix and S_mix
 * hold the assigned value before solving and per-mole results after it.
 */
package thermo.reaction;

import thermo.input.Constants;
import thermo.input.Mixture;
import thermo.input.Propellant;
import thermo.input.ThermoException;

import utils.Logger;
import utils.math.a.Epsilon;
import utils.math.a.matrix.ColumnVector;
import utils.math.a.matrix.LinearSystem;
import utils.math.a.matrix.MatrixException;
import utils.math.a.matrix.RowVector;

public class Equilibrium {

	/**
	 * Names the quantity held fixed besides pressure; ISOTHERMIC removes the temperature unknown,
	 * so the linear system shrinks by one row and one column.
	 */
	enum FLOW_TYPE {
		ISOENTALPY, ISOENTROPY, ISOTHERMIC
	};

	/**
	 * Overwritten at the start of every _solve as 50 + 2*NS, so with NS = 20 a call allows 90
	 * cycles.
	 */
	protected int MAX_CYCLES = 200;
	/**
	 * Fraction of Ng used as the fallback mole number when a gas mole number comes out negative.
	 */
	protected final double E_RATIO = Epsilon.doubleValue();
	/**
	 * Equals 1e-6; it is the floor given to tiny gas mole numbers before the single retry after a
	 * non-converging matrix.
	 */
	protected final double E_DELTA = 10e-7;
	protected ReactingMixture mixture;
	// Enthalpy
	double H_mix = 0.0;
	// specific enthalpy
	double H_mix_spec = 0.0;
	// Entropy
	double S_mix = 0.0;
	// specific entropy
	double S_mix_spec = 0.0;
	/**
	 * Changed only by setH, setS and setT(T, true); it decides the size and rows of the system in
	 * solveSystem.
	 */
	FLOW_TYPE flowType = FLOW_TYPE.ISOTHERMIC;
	// pressure
	protected double p; // [Pa]
	/**
	 * Kept equal to ln(p / Constants.bar) by setP; it enters L(j) for every gas product.
	 */
	protected double ln_pp = 0.0; // logarithmic ratio of p to 1E5 Pa
	// temperature
	protected double T = 3600.0; // [K]
	/**
	 * Kept in step with T; _solve moves ln_T and derives T and RT from it, so the temperature step
	 * is multiplicative.
	 */
	private double ln_T = Math.log(T);
	// rt
	protected double RT = T * Constants.R;

	/**
	 * Estimated total moles of gas, reset to 0.7 and then updated as exp(ln_Ng) in each cycle.
	 */
	double Ng = 0.0; // sum of gaz moles
	private double ln_Ng = 0.0;

	Logger log = new Logger();

	/**
	 * Every constructor wraps its input in a new ReactingMixture and hands it this object's
	 * logger, so the mixture and the solver log through one Logger.
	 */
	public Equilibrium(Propellant prop, boolean multiphase, boolean ions) throws ThermoException, MatrixException {
		this.mixture = new ReactingMixture(prop, multiphase, ions);
		this.mixture.setLogger(this.log);
	}

	public Equilibrium(Propellant prop) throws ThermoException, MatrixException {
		this.mixture = new ReactingMixture(prop);
		this.mixture.setLogger(this.log);
	}

	public Equilibrium(Mixture mixture, boolean multiphase, boolean ions) throws ThermoException, MatrixException {
		this.mixture = new ReactingMixture(mixture, multiphase, ions);
		this.mixture.setLogger(this.log);
	}

	public Equilibrium(Mixture mixture) throws ThermoException, MatrixException {
		this.mixture = new ReactingMixture(mixture);
		this.mixture.setLogger(this.log);
	}

	public Equilibrium(ReactingMixture mixture) throws ThermoException, MatrixException {
		this.mixture = new ReactingMixture(mixture);
		this.mixture.setLogger(this.log);
	}

	/**
	 * The logger object is shared with the source rather than copied. The flow type is re-applied
	 * through the matching setter, so T is copied only in the isothermal case; otherwise it keeps
	 * its field default until the solve moves it.
	 */
	public Equilibrium(Equilibrium reaction) throws ThermoException, MatrixException {
		this.log = reaction.log;
		this.mixture = new ReactingMixture(reaction.mixture);
		this.mixture.setLogger(reaction.log);

		if (FLOW_TYPE.ISOENTALPY == reaction.flowType) {
			this.setH(reaction.H_mix);
		} else if (FLOW_TYPE.ISOENTROPY == reaction.flowType) {
			this.setS(reaction.S_mix);
		} else {
			this.setT(reaction.T);
		}
		this.setP(reaction.p);
	}

	public void setLogger(Logger log) {
		this.log = log;
		this.mixture.setLogger(this.log);
	}

	/**
	 * setVerbose and setDebug both set the level of the shared logger, so the last call wins;
	 * setDebug(false) gives INFO, not ERROR.
	 */
	public void setVerbose(boolean verbose) {
		this.log.setLevel(verbose ? Logger.LEVEL.INFO : Logger.LEVEL.ERROR);
	}

	public void setDebug(boolean debug) {
		this.log.setLevel(debug ? Logger.LEVEL.DEBUG : Logger.LEVEL.INFO);
	}

	/**
	 * Sets temperature. Do not set isothermic flow type.
	 * 
	 * @param T
	 *            is the new temperature.
	 */
	protected void setT(double T) {
		// Updates T, RT and ln_T together without touching the flow type; _solve uses it to move T
		// onto a condensed phase's range boundary.
		this.T = T;
		this.RT = Constants.R * T;
		this.ln_T = Math.log(T);
	}

	/**
	 * Sets temperature.
	 * 
	 * @param T
	 *            is the new temperature.
	 */
	public void setT(double T, boolean setIsothermic) {
		this.T = T;
		this.RT = Constants.R * T;
		this.ln_T = Math.log(T);
		// Clears any assigned H and S; for isothermal flow _solve recomputes both from the final
		// composition.
		if(setIsothermic){
			S_mix_spec = 0.0;
			S_mix = 0.0;
			H_mix_spec = 0.0;
			H_mix = 0.0;
			flowType = FLOW_TYPE.ISOTHERMIC;
		}
	}

	public final double T() {
		return this.T;
	}

	public void setP(double p) {
		this.p = p;
		// With bar at 1E5 Pa, as the field note states, p = 2e6 Pa gives ln(20) ≈ 3.00.
		this.ln_pp = Math.log(p / Constants.bar);
	}

	public final double p() {
		return this.p;
	}

	/**
	 * solveSystem compares H_mix / RT with the mixture's enthalpy sum. _solve later divides H_mix
	 * by the total moles, so solve() saves and restores the assigned value before each pass.
	 */
	public void setH(double H) {
		this.H_mix = H;
		this.S_mix_spec = 0.0;
		this.H_mix_spec = 0.0;
		this.S_mix = 0.0;
		this.flowType = FLOW_TYPE.ISOENTALPY;
	}

	public final double H() {
		return this.H_mix;
	}

	public final double H_spec() {
		return this.H_mix_spec;
	}

	/**
	 * Used as S_mix / Constants.R in the entropy row of solveSystem; like H_mix, it is replaced by
	 * a per-mole value after each _solve.
	 */
	public void setS(double S) {
		this.S_mix = S;
		this.S_mix_spec = 0.0;
		this.H_mix_spec = 0.0;
		this.H_mix = 0.0;
		this.flowType = FLOW_TYPE.ISOENTROPY;
	}

	public final double S() {
		return this.S_mix;
	}

	public final double S_spec() {
		return this.S_mix_spec;
	}

	public final double RT() {
		return this.RT;
	}

	public final void reset() throws MatrixException, ThermoException {

		// Comes first so that the mixture's product list is settled before the mole numbers below
		// are seeded.
		this.mixture.reset();

		// Below 373 K condensed phases are checked before the first solve, with a null solution
		// vector because none exists yet.
		if (this.T < 373.0) {
			this.mixture.checkNewCondesedPhases(this.T, null);
		}

		// Good initial guess of n
		this.Ng = 0.7;
		this.ln_Ng = Math.log(this.Ng);

		for (Product p : mixture.products) {
			if (p.isCondensed()) {
				p.n = 0;
				p.ln_n = 0;
			} else {
				// Each gas product gets an equal share of Ng. With NG = 10, n = 0.07 and ln_n ≈
				// -2.66; condensed products start at zero, with ln_n set to 0 rather than a
				// logarithm.
				p.n = this.Ng / mixture.NG;
				p.ln_n = Math.log(p.n);
			}
		}

		// Re-derived here because the protected setT is not the only writer of T; _solve changes T
		// directly.
		this.ln_T = Math.log(this.T);
		this.RT = Constants.R * T;
	}

	// Other coeficient from writed equoations
	protected final double L(int j) {
		if (!mixture.product(j).isCondensed()) {
			return mixture.ln_n(j) - this.ln_Ng + ln_pp;
		} else {
			return 0.0;
		}
	}

	protected final double PSI(int j) throws ThermoException {
		if (!mixture.product(j).isCondensed()) {
			// PSI is the dimensionless chemical potential G0_tilde + L(j); for condensed products
			// L is 0, so both branches give the same result.
			return mixture.product(j).G0_tilde + this.L(j);
		} else {
			return mixture.product(j).G0_tilde;
		}
	}

	/**
	 * Every sum_* helper runs over the half-open index range [from, to), so 0..NG covers gases
	 * only and from >= to yields 0.
	 */
	protected final double sum_n(int from, int to) {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret = ret + mixture.n(j);
		}

		return ret;
	}

	protected final double sum_nH(int from, int to) throws ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret = ret + mixture.n(j) * mixture.product(j).H0_tilde;
		}

		return ret;
	}

	protected final double sum_nPSI(int from, int to) throws ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret = ret + mixture.n(j) * PSI(j);
		}

		return ret;
	}

	protected final double sum_nHPSI(int from, int to) throws ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret = ret + mixture.n(j) * PSI(j) * mixture.product(j).H0_tilde;
		}

		return ret;
	}

	// sum of nj*Hj*Hj plus sum of nj*Cp0j
	// ndim = indices - H <h_from>..<h_to> - Cp <cp_from> <cp_to>
	protected final double sum_nH_nCp(int h_from, int h_to, int cp_from, int cp_to) throws ThermoException {
		double ret = 0.0;

		for (int j = h_from; j < h_to; j++) {
			ret += mixture.n(j) * mixture.product(j).H0_tilde * mixture.product(j).H0_tilde;
		}

		for (int j = cp_from; j < cp_to; j++) {
			ret += mixture.n(j) * mixture.product(j).Cp0_tilde;
		}

		return ret;
	}

	/**
	 * Weights each mole number by the coefficient a(k, j) of element k in product j; with 0..NS it
	 * is the current total for element k.
	 */
	protected final double sum_an(int k, int from, int to) throws MatrixException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret += mixture.a(k, j) * mixture.n(j);
		}

		return ret;
	}

	protected final double sum_aan(int k, int i, int from, int to) throws MatrixException {
		double ret = 0.0;

		for (int j = from; j < to; j++) {
			ret += mixture.a(k, j) * mixture.a(i, j) * mixture.n(j);
		}

		return ret;
	}

	protected final double sum_anH(int k, int from, int to) throws MatrixException, ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret += mixture.a(k, j) * mixture.n(j) * mixture.product(j).H0_tilde;
		}

		return ret;
	}

	protected final double sum_anPSI(int k, int from, int to) throws MatrixException, ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret += mixture.a(k, j) * mixture.n(j) * PSI(j);
		}

		return ret;
	}

	protected final double sum_nS(int from, int to) throws ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret += mixture.n(j) * mixture.product(j).S0_tilde;
		}

		return ret;
	}

	protected final double sum_nS_L(int from, int to) throws ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret += mixture.n(j) * (mixture.product(j).S0_tilde - this.L(j));
		}

		return ret;
	}

	protected final double sum_anS_L_1(int k, int from, int to) throws ThermoException, MatrixException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			// The extra -1 comes from differentiating n_j * ln n_j in the entropy row; sum_nHS_nCp
			// and sum_nS_L_1_PSI use the same factor.
			ret += mixture.a(k, j) * mixture.n(j) * (mixture.product(j).S0_tilde - this.L(j) - 1);
		}

		return ret;
	}

	protected final double sum_nHS_nCp(int h_from, int h_to, int cp_from, int cp_to) throws ThermoException {
		double ret = 0.0;

		for (int j = h_from; j < h_to; j++) {
			ret += mixture.n(j) * (mixture.product(j).S0_tilde - this.L(j) - 1) * mixture.product(j).H0_tilde;
		}

		for (int j = cp_from; j < cp_to; j++) {
			ret += mixture.n(j) * mixture.product(j).Cp0_tilde;
		}

		return ret;
	}

	protected final double sum_nS_L_1_PSI(int from, int to) throws MatrixException, ThermoException {
		double ret = 0.0;
		for (int j = from; j < to; j++) {
			ret += mixture.n(j) * (mixture.product(j).S0_tilde - this.L(j) - 1) * PSI(j);
		}

		return ret;
	}

	/**
	 * The unknowns are: index 0, the correction to ln Ng; 1..v, one per element; v+1, the ln T
	 * correction when T is not fixed; then one per condensed product. With v = 3, NG = 10, NS = 12
	 * and isenthalpic flow, size = 3 + 2 + 2 = 7; isothermal drops it to 6.
	 */
	private final ColumnVector solveSystem() throws MatrixException, ThermoException {
		// Create matric equilibrium
		int v = mixture.elements.size();
		int i, j;
		int row;
		int size = v + 2 + (mixture.NS == mixture.NG ? 0 : (mixture.NS - mixture.NG))
				+ (FLOW_TYPE.ISOTHERMIC == this.flowType ? -1
						: 0);
		LinearSystem A = new LinearSystem(size);
		ColumnVector B = new ColumnVector(size);

		// condensed species column index offset
		int nsi = FLOW_TYPE.ISOTHERMIC == this.flowType ? -1 : 0;

		for (int k = 0; k < v; k++) {
			A.set(k, 0, this.sum_an(k, 0, mixture.NG));
			for (i = 0; i < v; i++) {
				A.set(k, 1 + i, this.sum_aan(k, i, 0, mixture.NG));
			}
			if (FLOW_TYPE.ISOTHERMIC != this.flowType) {
				A.set(k, 1 + v, this.sum_anH(k, 0, mixture.NG));
			}
			if (mixture.NG != mixture.NS) {
				for (j = mixture.NG; j < mixture.NS; j++) {
					A.set(k, v + 2 + j - mixture.NG + nsi, mixture.a(k, j));
				}
			}
			// The right side holds the assigned element amount b(k) / am(), minus the current
			// amount over all products, plus the gas chemical-potential term.
			double bk = (mixture.b(k) / mixture.elements.get(k).am()) - this.sum_an(k, 0, mixture.NS)
					+ this.sum_anPSI(k, 0, mixture.NG);
			B.set(k, bk);
		}

		row = v;
		// Total-gas row; its ln Ng coefficient is the gas-mole sum minus the running estimate Ng,
		// which is zero once the two agree.
		A.set(row, 0, this.sum_n(0, mixture.NG) - Ng);
		for (i = 0; i < v; i++) {
			A.set(row, i + 1, this.sum_an(i, 0, mixture.NG));
		}
		if (FLOW_TYPE.ISOTHERMIC != this.flowType) {
			A.set(row, v + 1, this.sum_nH(0, mixture.NG));
		}
		if (mixture.NG != mixture.NS) {
			for (j = mixture.NG; j < mixture.NS; j++) {
				A.set(row, v + 2 + j - mixture.NG + nsi, 0.0);
			}
		}
		double brow = Ng - this.sum_n(0, mixture.NG) + this.sum_nPSI(0, mixture.NG);
		B.set(row, brow);

		if (FLOW_TYPE.ISOTHERMIC != this.flowType) {
			if (FLOW_TYPE.ISOENTALPY == this.flowType) {
				row++;
				A.set(row, 0, this.sum_nH(0, mixture.NG));
				for (i = 0; i < v; i++) {
					A.set(row, i + 1, this.sum_anH(i, 0, mixture.NG));
				}

				A.set(row, v + 1, this.sum_nH_nCp(0, mixture.NG, 0, mixture.NS));
				if (mixture.NG != mixture.NS) {
					for (j = mixture.NG; j < mixture.NS; j++) {
						A.set(row, v + 2 + j - mixture.NG + nsi, mixture.product(j).H0_tilde);
					}
				}
				// The energy residual: the assigned enthalpy over RT minus the current enthalpy
				// sum over all products, plus the gas chemical-potential correction.
				double brow1 = H_mix / RT - this.sum_nH(0, mixture.NS) + this.sum_nHPSI(0, mixture.NG);
				B.set(row, brow1);
			} else {
				row++;
				A.set(row, 0, this.sum_nS_L(0, mixture.NG));
				for (i = 0; i < v; i++) {
					A.set(row, i + 1, this.sum_anS_L_1(i, 0, mixture.NG));
				}

				A.set(row, v + 1, this.sum_nHS_nCp(0, mixture.NG, 0, mixture.NS));
				if (mixture.NG != mixture.NS) {
					for (j = mixture.NG; j < mixture.NS; j++) {
						A.set(row, v + 2 + j - mixture.NG + nsi, mixture.product(j).S0_tilde);
					}
				}
				// The entropy residual uses gas entropies with the L(j) term and condensed
				// entropies without it, because L is zero for condensed products.
				double brow1 = S_mix / Constants.R - this.sum_nS_L(0, mixture.NG) - this.sum_nS(mixture.NG, mixture.NS)
						+ this.sum_nS_L_1_PSI(0, mixture.NG);
				B.set(row, brow1);
			}
		}

		// Adds one row per condensed product only when multiphase is set; each row requires that
		// product's G0_tilde to equal the element-weighted multipliers plus the enthalpy term.
		if (mixture.multiphase && (mixture.NG != mixture.NS)) {
			row++;
			for (j = mixture.NG; j < mixture.NS; j++) {
				A.set(row + j - mixture.NG, 0, 0.0);
				for (i = 0; i < v; i++) {
					A.set(row + j - mixture.NG, i + 1, mixture.a(i, j));
				}
				if (FLOW_TYPE.ISOTHERMIC != this.flowType) {
					A.set(row + j - mixture.NG, v + 1, mixture.product(j).H0_tilde);
				}
				for (int jj = mixture.NG; jj < mixture.NS; jj++) {
					A.set(row + j - mixture.NG, v + 2 + jj - mixture.NG + nsi, 0.0);
				}
				double brow1 = mixture.product(j).G0_tilde;
				B.set(row + j - mixture.NG, brow1);
			}
		}

		// Solve matrix equilibrium
		return A.solve(B, true);
	}

	/**
	 * Runs damped Newton cycles until every convergence test passes. It returns the last solution
	 * vector and leaves per-mole H_mix, S_mix and their specific values in the fields.
	 */
	protected ColumnVector _solve() throws Exception {
		ColumnVector prevX = null;
		ColumnVector X = null;
		int v;

		this.MAX_CYCLES = 50 + mixture.NS * 2;
		for (int cycle = 0; cycle < this.MAX_CYCLES; cycle++) {

			// Checked inside the loop, so an empty product list stops the solve with a message
			// naming the temperature.
			if (mixture.size() == 0) {
				throw new Exception("Could not solve the equilibrium. Probably there are no products "
						+ "that exist at the temperature " + this.T + " K");
			}

			try {
				X = solveSystem();
			} catch (MatrixException mex) {
				/*
				 * Often it might happen that matrix could not be solved due to
				 * linear depending rows. I have found that most of the cases
				 * this is caused by n[j] that is equal to 0. A possible cause
				 * is when ln[n[j]] -> infinity. Setting these values to some
				 * small numbers seems to make it a good solution.
				 */
				if (mex.getMessage().equals("Solution did not converge.")) {
					// Triggered only by that exact message. Gas mole numbers in [0, 1e-6) are
					// raised to 1e-6 (ln ≈ -13.8) and the system is solved once more; a second
					// failure propagates.
					double lb = E_DELTA;
					for (int j = 0; j < mixture.NG; j++) {
						if (mixture.product(j).n >= 0.0 && mixture.product(j).n < lb) {
							mixture.product(j).n = lb;
							mixture.product(j).ln_n = Math.log(lb);
						}
					}
					X = solveSystem();
				} else {
					throw (mex);
				}
			}

			v = mixture.elements.size();
			int j;

			// Initialize K and control values
			// New coeficients
			// K - maximum temperature change and concentration raport exclusive
			// for condesed phases
			double[] delta_ln_n = new double[this.mixture.NG];
			// L&L2 - lower and upher possible bounds for new logarithmic values
			// for gaz products
			double L = Math.log(1E-8);
			// Equals ln(1e-5) ≈ -11.5, the level that a growing trace species is allowed to reach
			// in one step; L is ln(1e-8) ≈ -18.4.
			double L2 = Math.log(10E-6);
			double K1j = 1.0;
			double K2j = 1.0;
			// Five times the temperature and gas-total corrections; they bound the damping so no
			// log variable moves by more than about 2 per cycle.
			double dlT = (FLOW_TYPE.ISOTHERMIC != this.flowType) ? 5 * Math.abs(X.at(v + 1)) : 1.0;
			double dlN = 5 * Math.abs(X.at(0));

			for (j = 0; j < mixture.NG; j++) {

				// The Newton correction for ln n_j: the ln Ng step plus the temperature step times
				// H0_tilde, minus PSI, plus the element terms added below.
				delta_ln_n[j] = X.at(0)
						+ ((FLOW_TYPE.ISOTHERMIC != this.flowType) ? X.at(v + 1) * mixture.product(j).H0_tilde() : 0)
						- PSI(j);

				for (int i = 0; i < v; i++) {
					delta_ln_n[j] += (mixture.a(i, j) * X.at(1 + i));
				}

				// Control variable K (dampingFactor)
				if ((mixture.ln_n(j) + delta_ln_n[j] - this.ln_Ng - X.at(0)) > L) {
					K1j = Math.min(K1j, 2 / Math.max(dlT, Math.max(dlN, Math.abs(delta_ln_n[j]))));
				} else if (delta_ln_n[j] >= 0) {
					K2j = Math.min(K2j, Math.abs((L2 - mixture.ln_n(j) - delta_ln_n[j] + ln_Ng + X.at(0))
							/ (delta_ln_n[j] - X.at(0))));
				}
			}

			// One factor K scales every correction, so ln Ng, each ln n, ln T and the condensed
			// moles move along the same Newton direction.
			double K = Math.min(K1j, K2j);
			boolean breakCycle = true;
			int nsi = FLOW_TYPE.ISOTHERMIC == this.flowType ? -1 : 0;

			this.ln_Ng += K * X.at(0);
			this.Ng = Math.exp(ln_Ng);
			if (breakCycle) {
				// breakCycle starts true and is ANDed with each test that follows, so one failing
				// test keeps the loop going.
				breakCycle = Math.abs(X.at(0)) <= 1E-6;
			}

			// New values for logarithmic number of moles of gas products
			for (j = 0; j < mixture.NG; j++) {
				mixture.product(j).ln_n += K * delta_ln_n[j];
				mixture.product(j).n = Math.exp(mixture.product(j).ln_n);
				if (mixture.n(j) < 0) {
					mixture.product(j).n = this.Ng * E_RATIO;
				}
				if (breakCycle) {
					// Requires each gas species' change, n_j * |delta| / Ng, to be at most 1e-6.
					breakCycle = (mixture.n(j) * Math.abs(delta_ln_n[j]) / this.Ng) <= 1E-6;
				}
			}

			// Temperature change and testing for finalization of the cycle
			if (FLOW_TYPE.ISOTHERMIC != this.flowType) {
				this.ln_T += K * X.at(1 + v);
				this.T = Math.exp(ln_T);
				this.RT = Constants.R * T;

				if (breakCycle) {
					breakCycle = Math.abs(X.at(1 + v)) <= 1E-6;
				}
			}

			if (mixture.multiphase) {
				for (j = mixture.NG; j < mixture.NS; j++) {
					double delta_n;

					// Condensed moles are updated additively, not in logs; the column index 1 + v
					// + 1 + (j - NG) + nsi matches the layout used in solveSystem.
					delta_n = K * X.at(1 + v + 1 + j - mixture.NG + nsi);
					mixture.product(j).n = mixture.n(j) + delta_n;
				}
				if (breakCycle) {

					double Ns = this.Ng;
					for (int j1 = mixture.NG; j1 < mixture.NS; j1++) {
						Ns += mixture.product(j1).n;
					}
					for (int j1 = mixture.NG; j1 < mixture.NS; j1++) {
						// Each condensed correction must be at most 1e-6 of the total moles Ns,
						// gas plus condensed.
						breakCycle = breakCycle && (Math.abs(X.at(1 + v + 1 + j1 - mixture.NG + nsi)) / Ns) <= 1E-6;
					}
				}
			}

			// From the second cycle on, each element multiplier must satisfy (previous - current)
			// / current <= 1e-4.
			if (breakCycle && prevX != null) {
				int i = 1;
				while (breakCycle && (i <= v)) {
					breakCycle = (((prevX.at(i) - X.at(i)) / X.at(i)) <= 1E-4);
					i++;
				}
			}

			if (breakCycle) {
				double Ns = this.Ng;
				if (mixture.multiphase) {
					for (j = mixture.NG; j < mixture.NS; j++) {
						Ns += mixture.product(j).n;
					}
				}

				// Mass balance: the result mixture's element amounts, scaled by Ns, must match
				// each b(k) within b_delta.
				RowVector b1 = mixture.MaterialBalance(mixture.elements, mixture.getResultMixture());

				int k = 0;
				while (breakCycle && (k < v)) {
					breakCycle = (Math.abs(b1.at(k) * Ns - mixture.b(k)) <= mixture.b_delta);
					k++;
				}
			}

			// check the present condensed phases before finishing
			if (breakCycle && !mixture.checkPresentCondesedPhases(this.T, false, true, 50.0)) {
				break;
			}

			// Cycle counter test
			if (cycle == (this.MAX_CYCLES - 1)) {
				throw new Exception("Could not find equilibrium within " + this.MAX_CYCLES + " iterations!");
			}

			double resetT = 0;
			final double MAX_DT = 50.0;

			// Only on nearly undamped steps, T snaps to the first condensed product's temperature
			// range if it lies outside that range by less than 50 K. For example, Tmin = 2000 and
			// T = 1970 give dTmin = 30, so T becomes 2000.
			if (K > 0.9) { // at early iterations it is probable that a
							// condensed
							// phase exists below its intrval

				for (int j1 = mixture.NG; j1 < mixture.NS; j1++) {
					if (mixture.product(j1).n >= 0) {
						double Tmin = mixture.product(j1).getMinimalT();
						double Tmax = mixture.product(j1).getMaximalT();
						double dTmin = Tmin - this.T;
						double dTmax = this.T - Tmax;
						if (dTmin > 0) {
							if (dTmin < MAX_DT) {
								resetT = Tmin;
								break;
							}
						} else if (dTmax > 0 && dTmax < MAX_DT) {
							resetT = Tmax;
							break;
						}
					}
				}
			}

			if (resetT > 0.0) {
				// Uses the protected setT so the flow type and assigned H or S stay in place.
				this.setT(resetT);
				mixture.checkPresentCondesedPhases(this.T, false, true, MAX_DT);
			} else {
				// check present condensed products
				mixture.checkPresentCondesedPhases(this.T, false, false, 0.0);
			}

			prevX = X;
		}

		// N is the total product moles: the gas estimate Ng plus every condensed amount.
		double N = this.Ng;
		for (int j = mixture.NG; j < mixture.NS; j++) {
			if (mixture.product(j).isCondensed()) {
				N += mixture.product(j).n;
			}
		}

		if ((this.flowType == FLOW_TYPE.ISOENTALPY) || (this.flowType == FLOW_TYPE.ISOTHERMIC)) {
			S_mix = 0.0;
			for (Product p : mixture.products) {
				if (!p.isCondensed()) {
					// Gas entropy per mole is S0_tilde - ln(n_j / Ng) - ln(p / bar), scaled by R
					// and n_j; condensed products use S0_tilde alone.
					S_mix += ((p.S0_tilde - p.ln_n) + this.ln_Ng - this.ln_pp) * Constants.R * p.n;
				} else {
					S_mix += p.S0_tilde * Constants.R * p.n;
				}
			}
			// Debug output only; it compares the assigned enthalpy with one recomputed from H0 and
			// the final composition.
			if (log.isDebug() && this.flowType != FLOW_TYPE.ISOTHERMIC) {
				double Hmix = 0.0;
				for (int j = 0; j < mixture.NS; j++) {
					Hmix += (mixture.product(j).H0 * mixture.n(j));
				}
				log.debug("Assigned enthalpy   H=" + H_mix);
				log.debug("Calculated enthalpy H=" + Hmix);
				log.debug("Calculated entropy S=" + S_mix);
			}
		}

		if ((this.flowType == FLOW_TYPE.ISOENTROPY) || (this.flowType == FLOW_TYPE.ISOTHERMIC)) {
			H_mix = 0.0;
			for (Product p : mixture.products) {
				H_mix += p.H0() * p.n;
			}
			if (log.isDebug() && this.flowType != FLOW_TYPE.ISOTHERMIC) {
				double Smix = 0.0;
				for (Product p : mixture.products) {
					if (!p.isCondensed()) {
						Smix += ((p.S0_tilde - p.ln_n) + this.ln_Ng - this.ln_pp) * Constants.R * p.n;
					} else {
						Smix += (p.S0_tilde * Constants.R * p.n);
					}
				}
				log.debug("Assigned entropy   S=" + S_mix);
				log.debug("Calculated entropy S=" + Smix);
				log.debug("Calculated enthalpy H=" + H_mix);
			}
		}

		// Both values become per mole of products, and the specific values divide by the result
		// mixture's mm(). For a flow that assigns H or S, this overwrites the assigned value in
		// the field.
		H_mix /= N;
		S_mix /= N;
		Mixture mix = mixture.getResultMixture();
		H_mix_spec = H_mix / mix.mm();
		S_mix_spec = S_mix / mix.mm();

		return X;
	}

	/**
	 * Outer loop: each pass restores the assigned H or S, checks condensed phases, runs _solve,
	 * and stops when the phase set is stable or the temperature has settled.
	 */
	public final void solve() throws Exception {
		this.reset();

		// H and S are vital
		double Smix = this.S_mix;
		// Saved because each _solve divides H_mix and S_mix by the total moles; the loop puts the
		// assigned value back before every pass.
		double Hmix = this.H_mix;
		double prevT = 0.0;
		double prevTm = 0.0;
		int iter = 0;

		ColumnVector X = null;

		for (;;) {

			if (FLOW_TYPE.ISOENTALPY == this.flowType) {
				this.H_mix = Hmix;
			} else if (FLOW_TYPE.ISOENTROPY == this.flowType) {
				this.S_mix = Smix;
			}
			mixture.checkPresentCondesedPhases(this.T, true, false, 50.0);
			prevT = this.T;
			X = _solve();
			// Tm is the midpoint of T before and after the pass. A relative change of at most 1e-3
			// must occur on five passes in a row before iter++ > 3 breaks the loop; any larger
			// change resets the count.
			double Tm = (prevT + this.T) / 2.0;

			if (Math.abs(Tm - prevTm) / Tm <= 1E-3) {
				if (iter++ > 3) {
					break;
				}
			} else {
				iter = 0;
			}

			prevTm = Tm;

			// Another pass runs only if the present-phase check or the search for new condensed
			// phases reports a change.
			if (!mixture.checkPresentCondesedPhases(this.T, true, false, 50.0)) {
				if (!mixture.checkNewCondesedPhases(this.T, X)) {
					break;
				}
			}
		}

	}

	public final void printMixture() {
		this.printMixture(null);
	}

	/**
	 * Synchronizes on the logger so that swapping the level and restoring it are not interleaved
	 * with other code locking the same logger.
	 */
	public final void printMixture(Logger.LEVEL forceLevel) {
		synchronized (this.log) {
			Logger.LEVEL level = this.log.getLevel();
			if (forceLevel != null)
				this.log.setLevel(forceLevel);

			this.log.info("Combustion composition:");
			this.log.info("---------------------------------------------------");
			this.log.info("%20s\t %10s\t %10s\n", "Products", "Quantities", "Mole");
			this.log.info("%20s\t %10s\t %10s\n", "", "[mol]", "fractions");
			this.log.info("---------------------------------------------------");

			double N = this.Ng;
			for (int j = mixture.NG; j < mixture.NS; j++) {
				N += mixture.product(j).n;
			}
			double sum = 0.0;

			// Products below 1e-7 mol are left out of the listing but still counted in the printed
			// fraction total.
			for (int j = 0; j < mixture.NS; j++) {
				sum += mixture.n(j) / N;
				if (!(mixture.product(j).n < 1e-07)) {
					this.log.info("%19s:\t %10.7f\t %10.7f\n", mixture.product(j).getName(), mixture.product(j).n,
							mixture.n(j) / N);
				}
			}

			this.log.info("---------------------------------------------------");
			this.log.info("%19s:\t %10.7f\t %10.7f\n", "Total", N, sum);
			this.log.info("---------------------------------------------------\n");
			if (forceLevel != null)
				this.log.setLevel(level);
		}
	}

	public final void printResults() throws ThermoException {
		this.printResults(null);
	}

	/**
	 * The nested printMixture call runs while the forced level is still set, so both tables print
	 * at the same level.
	 */
	public final void printResults(Logger.LEVEL forceLevel) throws ThermoException {

		synchronized (this.log) {
			Logger.LEVEL level = this.log.getLevel();
			if (forceLevel != null)
				this.log.setLevel(forceLevel);

			this.printMixture();
			this.log.info("Combustion parameters:");
			this.log.info("---------------------------------------------------");
			this.log.info("%19s:\t %10.5f\t %10s\n", "Temperature", this.T, "K");
			this.log.info("%19s:\t %10.5f\t %10s\n", "Pressure", this.p / 1E6, "MPa");
			this.log.info("%19s:\t %10.3f\t %10s\n", "Enthalpy", this.H_mix, "J/mol");
			this.log.info("%19s\t %10.3f\t %10s\n", "", this.H_mix_spec / 1000.0, "kJ/kg");
			this.log.info("%19s:\t %10.3f\t %10s\n", "Entropy", this.S_mix, "J/(mol K)");
			this.log.info("%20s\t %10.3f\t %10s\n", "", this.S_mix_spec / 1000.0, "kJ/(kg K)");
			if (forceLevel != null)
				this.log.setLevel(level);
		}
	}

	/**
	 * Returns a new Mixture filled from the initial mixture with factor 1.0, rather than the
	 * stored object.
	 */
	public final Mixture getInitialMixture() throws ThermoException {
		Mixture mix = new Mixture();
		mix.addMixture(mixture.initialMixture, 1.0);
		return mix;
	}

	public final Mixture getResultMixture() throws ThermoException {
		return mixture.getResultMixture();
	}

	/**
	 * Returns the mixture this solver works on, so changes to it affect later solves.
	 */
	public final ReactingMixture getReactingMixture() throws ThermoException {
		return mixture;
	}

	public final int getNG() {
		return mixture.NG;
	}

	public final int getNS() {
		return mixture.NS;
	}

	public final boolean hasCondensedPhase() {
		if (mixture.NS > mixture.NG) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits the sum of n_j * M() into gas and condensed parts. Gas 0.04 and condensed 0.01 give
	 * 0.2; if both parts are zero the result is NaN.
	 */
	public final double getCondensedPhaseMassFraction() {
		double m_g = 0.0;
		for (int j = 0; j < mixture.NG; j++) {
			m_g += mixture.n(j) * mixture.products.get(j).M();
		}

		double m_c = 0.0;
		for (int j = mixture.NG; j < mixture.NS; j++) {
			m_c += mixture.n(j) * mixture.products.get(j).M();
		}

		return m_c / (m_g + m_c);
	}
}
