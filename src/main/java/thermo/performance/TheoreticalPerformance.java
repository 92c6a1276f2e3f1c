package thermo.performance;

import gui.InputData;

import thermo.input.ChemicalElement;
import thermo.input.Constants;
import thermo.input.Mixture;
import thermo.input.Propellant;
import thermo.input.ThermoException;
import thermo.reaction.Derivatives;

import utils.Logger;

/**
 * Performance class for evaluation of theoretical rocket motor performance
 * parameters.
 * 
 */
public class TheoreticalPerformance {

	/*
	 * Input data
	 */
	public InputData data = null;

	/*
	 * Intermediate parameters for calculating propellant mixture components
	 * abundance to match the O/F ratio if the latter is specified
	 */
	public Propellant prop = null;

	/*
	 * Intermediate parameters for calculating propellant mixture components
	 * amount if O/F ratio is not specified
	 */
	public Mixture mixture = null;

	/*
	 * Equilibrium reaction parameters at injector
	 */
	public thermo.reaction.Equilibrium reaction_inj = null;

	/*
	 * Derivatives at injector
	 */
	public Derivatives derivatives_inj = null;

	/*
	 * Chamber part of the equilibrium performance
	 */
	public thermo.performance.Equilibrium performance = null;

	/*
	 * Frozen flow performance conditions if applicable
	 */
	public thermo.performance.Frozen frozenPerformance = null;

	/*
	 * Nozzle exit conditions according the specified Far or pa conditions
	 */
	public Equilibrium.NozzleSectionConditions nozzle_exit = null;

	/*
	 * Nozzle exit conditions at 0.35*atmPressure, evaluated if
	 * nozzle_exit.p() < 0.35*atmPressure (over-expanded nozzle)
	 */
	public Equilibrium.NozzleSectionConditions nozzle_exit_overexp = null;

	Logger log;

	/**
	 * Golden-section search state for optimizeForSpecificImpulse: x is alpha, y is the exit Is_v
	 * at x, and yd is Is_v at x + delta. Worker threads write them and they are read only after
	 * join().
	 */
	double x1 = 0.0;
	double y1 = 0.0;
	double y1d = 0.0;

	double x2 = 0.0;
	double y2 = 0.0;

	double x3 = 0.0;
	double y3 = 0.0;
	double y3d = 0.0;

	/**
	 * With this constructor performance starts as null, so solve() builds the injector reaction
	 * and the performance object from data.
	 */
	public TheoreticalPerformance(InputData data) {
		this.log = new Logger();
		this.data = data;
	}

	/*
	 * This constructor assumes that the reaction part is already been solved
	 * and the "performance" object has been properly constructed
	 */
	public TheoreticalPerformance(InputData data, Equilibrium performance) {
		// solve() skips building the injector reaction and starts from the given performance;
		// reaction_inj stays null.
		this.log = new Logger();
		this.data = data;
		this.performance = performance;
	}

	/**
	 * Sets the logger for this class and all nested objects
	 * 
	 * @param log
	 *            , the new logger
	 */
	public void setLogger(Logger log) {
		// Nested objects are handed new Logger(log, Logger.LEVEL.ERROR) instances built on this
		// log, so replacing the log must be followed by resetting them.
		this.log = log;
		resetNestedLoggers();
	}

	/**
	 * Forces all nested objects to use the current logger
	 */
	synchronized protected void resetNestedLoggers() {
		if (reaction_inj != null)
			reaction_inj.setLogger(new Logger(log, Logger.LEVEL.ERROR));
		if (performance != null)
			performance.setLogger(new Logger(log, Logger.LEVEL.ERROR));
		if (frozenPerformance != null)
			frozenPerformance.setLogger(new Logger(log, Logger.LEVEL.ERROR));
		if (frozenPerformance != null)
			frozenPerformance.setLogger(new Logger(log, Logger.LEVEL.ERROR));
	}

	/**
	 * Searches the relative abundance of oxidizer (alpha) that maximizes the
	 * specific impulse at the nozzle exit.
	 * 
	 * 
	 */
	public void optimizeForSpecificImpulse() throws Exception {
		// delta is both the forward-difference step in alpha and the relative tolerance of the
		// bracket width.
		final int MAX_COUNTER_NUMBER = 50;
		final double delta = .001;

		// create thread group for pararrel optimization
		final ThreadGroup tg = new ThreadGroup("OptimizerThreadGroup");

		// evaluate the initial points
		x1 = 0.5;
		// The initial alpha bracket is [0.5, 1.3]; its relative width 2*0.8/1.8 ≈ 0.89 starts well
		// above delta.
		x2 = 1.3;

		// evaluate Isp=Is(x1) [static optimization point]
		Thread t1 = new Thread(tg, new Runnable() {
			public void run() {
				try {
					// Each evaluation solves its own TheoreticalPerformance, so the three points
					// are computed concurrently without sharing a solver.
					InputData varData = new InputData(data);
					varData.setKm(x1, InputData.COMPONENTS_RATIO_UNITS.alpha);
					TheoreticalPerformance p = new TheoreticalPerformance(
							varData);
					p.solve();
					y1 = p.nozzle_exit.Is_v();
				} catch (Exception e) {
					// 0.0 is the failure marker; the check after join turns it into an exception.
					y1 = 0.0;
					System.err.println(e);
				}
			}
		});
		t1.start();

		// evaluate Isp=Is(x1+dx1) [optimization point x+]
		Thread t2 = new Thread(tg, new Runnable() {
			public void run() {
				try {
					InputData varData = new InputData(data);
					varData.setKm(x1 + delta,
							InputData.COMPONENTS_RATIO_UNITS.alpha);
					TheoreticalPerformance p = new TheoreticalPerformance(
							varData);
					p.solve();
					y1d = p.nozzle_exit.Is_v();
				} catch (Exception e) {
					y1d = 0.0;
					System.err.println(e);
				}
			}
		});
		t2.start();

		// evaluate Isp=Is(x2) [static optimization point]
		Thread t3 = new Thread(tg, new Runnable() {
			public void run() {
				try {
					InputData varData = new InputData(data);
					varData.setKm(x2, InputData.COMPONENTS_RATIO_UNITS.alpha);
					TheoreticalPerformance p = new TheoreticalPerformance(
							varData);
					p.solve();
					y2 = p.nozzle_exit.Is_v();
				} catch (Exception e) {
					y2 = 0.0;
					System.err.println(e);
				}
			}
		});
		t3.start();

		// wait to complete the initialization
		if (t1.isAlive() || t2.isAlive() || t3.isAlive()) {
			// join() makes the y fields written by the workers visible to this thread before they
			// are compared.
			t1.join();
			t2.join();
			t3.join();
		}

		// A failed point, or one with an Isp of exactly 0.0, aborts the search.
		if ((0.0 == y1) || (0.0 == y1d) || (0.0 == y2)) {
			throw new Exception(
					"Could not find optimal relative abundance of oxidizer");
		}

		// proceed with search for the maximum Isp of the specified fuel and
		// oxidizer
		double k1 = (y1d - y1) / delta;
		// k1 is the forward-difference slope of Is at x1; e.g. y1 = 2500.0 and y1d = 2500.3 give
		// k1 = 0.3/0.001 = 300.
		int counter = 0;

		// variable InputData to be used by the search point y3
		final InputData varDataY3 = new InputData(data);

		// variable InputData to be used by the search point y3+dx
		final InputData varDataY3d = new InputData(data);
		// The search stops when the relative bracket width 2|x2-x1|/(x1+x2) falls to delta (0.1%).
		while ((2.0 * Math.abs(x2 - x1) / (x1 + x2)) > delta) {

			counter++;
			// After 50 cycles the search stops with an error log, and xOPT is taken from the
			// current bracket.
			if (counter > MAX_COUNTER_NUMBER) {
				log.error(
						"Could not find optimal relative abundance of oxidizer after ",
						counter, " cycles.");
				break;
			}
			// two side divide
			if (y1 > y2) {
				// Golden-section split. With x1 = 0.5 and x2 = 1.3, x3 is 0.8056 when y1 > y2 and
				// 0.9944 otherwise.
				x3 = x1 + 0.382 * (x2 - x1);
			} else {
				x3 = x1 + 0.618 * (x2 - x1);
			}

			// evaluate Isp=Is(x3) point
			Thread threadY3 = new Thread(tg, new Runnable() {
				public void run() {
					try {
						// varDataY3 and varDataY3d are reused every cycle; each thread uses only
						// its own one, and setKm overwrites the previous point.
						varDataY3.setKm(x3,
								InputData.COMPONENTS_RATIO_UNITS.alpha);
						TheoreticalPerformance p = new TheoreticalPerformance(
								varDataY3);
						p.solve();
						y3 = p.nozzle_exit.Is_v();
					} catch (Exception e) {
						y3 = 0.0;
						System.err.println(e);
					}
				}
			});
			threadY3.start();

			// evaluate Isp=Is(x3+dx) point
			Thread threadY3d = new Thread(tg, new Runnable() {
				public void run() {
					try {
						varDataY3d.setKm(x3 + delta,
								InputData.COMPONENTS_RATIO_UNITS.alpha);
						TheoreticalPerformance p = new TheoreticalPerformance(
								varDataY3d);
						p.solve();
						y3d = p.nozzle_exit.Is_v();
					} catch (Exception e) {
						y3d = 0.0;
						System.err.println(e);
					}
				}
			});
			threadY3d.start();

			// wait to complete the evaluation
			if (threadY3.isAlive() || threadY3d.isAlive()) {
				threadY3.join();
				threadY3d.join();
			}

			if ((0.0 == y3) || (0.0 == y3d)) {
				throw new Exception(
						"Could not find optimal relative abundance of oxidizer");
			}

			double k3 = (y3d - y3) / delta;

			// If the slope at x3 has the same sign as at x1, the maximum lies beyond x3, so x3
			// becomes the new x1 and k1 becomes k3. Otherwise the maximum lies between x1 and x3,
			// and x3 becomes the new x2.
			if (Math.signum(k3) == Math.signum(k1)) {
				// the signs of the derivatives are the same
				// set k1=k3 and x1 = x3
				k1 = k3;
				x1 = x3;
				y1 = y3;
			} else {
				// the signs of the derivatives are different set
				// x2 = x3
				x2 = x3;
				y2 = y3;
			}
		}

		// The final point uses the same golden-section rule inside the last bracket.
		double xOPT = x1 + (y1 > y2 ? 0.382 : 0.618) * (x2 - x1);

		/* the optimal Ispf (s) is achieved for the following km = */
		data.setKm(xOPT, InputData.COMPONENTS_RATIO_UNITS.alpha);
		// prop has to exist here; solve() creates it before calling this method.
		prop.assignAlpha(xOPT);

	}

	/**
	 * Method solve calculates equilibrium rocket motor performance parameters
	 * at given input conditions.
	 * 
	 * @throws Exception
	 * 
	 */
	public void solve() throws Exception {

		// The injector reaction is built only when no performance object is present; a supplied or
		// earlier one is reused as is.
		if (null == performance) {
			if (data.isAssignKm()) {
				// A Km of 0.0 means "search": 1.5 is only a starting ratio, replaced by
				// optimizeForSpecificImpulse through assignAlpha.
				prop = new Propellant(
						(0.0 != data.getKm()) ? data.getKm() : 1.5,
						data.isAssignAlpha());

				/* adds oxidizer components to the mixture */
				try {
					// A failing component stops the calculation: the propellant would be incomplete.
					for (InputData.Component c : data.getOxidizer()) {
						prop.addComponent(Propellant.Type.OXIDIZER,
								c.getName(), c.getT(), c.getMf());
					}
					/* adds fuel components to the mixture */
					for (InputData.Component c : data.getFuel()) {
						prop.addComponent(Propellant.Type.FUEL, c.getName(),
								c.getT(), c.getMf());
					}
				} catch (Exception ex) {
					System.err.println(ex);
					throw ex;
				}

				/*
				 * if the input km is not specified (0.0) then search for the
				 * optimal propellant mixture
				 */
				if (0.0 == data.getKm()) {
					log.info("Searching the optimal propellant components mixture");
					optimizeForSpecificImpulse();
					log.info("Optimal mixture at Km = %7.5f (O/F)\r\n",
							prop.km());
					log.info("                alpha = %7.5f \r\n\r\n",
							prop.alpha());
				}

				// Built after the optimization so that the reaction uses the optimized mixture.
				reaction_inj = new thermo.reaction.Equilibrium(prop.getMixture(), true, true);
				// The mixture enthalpy is used unless enthalpy is given, in which case H1 and H2
				// are weighted by the molar fractions of oxidizer and fuel, as in prop.H().
				if (!data.isAssignH())
					reaction_inj.setH(prop.H());
				else
					reaction_inj.setH(data.getH1() * prop.nOx() + data.getH2() * prop.nFuel());
			} else {
				mixture = new Mixture();

				/* adds components to the mixture */
				try {
					for (InputData.Component c : data.getComponents()) {
						mixture.addSpecie(c.getName(), c.getT(), c.getMf());
					}
				} catch (Exception ex) {
					System.err.println(ex);
					throw ex;
				}
				reaction_inj = new thermo.reaction.Equilibrium(mixture, true, true);
				if (!data.isAssignH())
					reaction_inj.setH(mixture.H());
				else
					reaction_inj.setH(data.getH1()
							+ ((data.isAssignKm()) ? data.getH2() : 0.0));
			}

			reaction_inj.setP(data.getPk());
		}

		if (data.isCalculateNozzleFlow()) {
			// create performance object
			if (null == performance) {

				// Built only once; later calls to solve() reuse the solved performance.
				performance = new Equilibrium(reaction_inj);
				performance.setLogger(log);

				// Fcr takes precedence over the mass flow rate; if neither is assigned, nothing is
				// set.
				if (data.isAssignFcr()) {
					performance.setFcr(data.getFcr());
				} else if (data.isAssignMFR()) {
					performance.setMr(data.getMfr());
				}

				performance.solve(data.isAssignInputConditions());
			}

			// get injector derivatives
			derivatives_inj = performance.getDerivatives(0);

			// A failure at the exit leaves nozzle_exit null and is only logged. In the optimizer's
			// workers this shows up as an exception, which is recorded as 0.0.
			try {

				// evaluate the nozzle section conditions according the
				// specified data
				solveNozzleExit();

			} catch (Exception ex) {
				nozzle_exit = null;
				log.error(ex.getMessage());
			}
		} else
		// only reaction part should be evaluated (i.e. rocket motor
		// specific data)
		{
			// Reaction-only path with no nozzle flow: only injector equilibrium and derivatives
			// are computed.
			reaction_inj.solve();
			derivatives_inj = new Derivatives(reaction_inj);
			derivatives_inj.solve();
			reaction_inj.setLogger(log);
		}
	}

	/**
	 * Solves the nozzle flow given the nozzle exit section expantion or
	 * pressure depending on which value is specified via the data object. It is
	 * assumed that performance object has been properly initialized
	 * 
	 * @throws Exception
	 */
	public void solveNozzleExit() throws Exception {

		// The exit pressure is compared with 101325 Pa. Below 0.35 atm, an extra section is solved
		// at 0.35*101325 = 35463.75 Pa.
		final double PR_CRIT = 0.35;

		{
			// Frozen flow: if the freezing section is already below 0.35 atm, the 0.35 atm section
			// is taken from the equilibrium flow, otherwise from the frozen flow.
			if (data.isFrozen()) {

				// Freezing by expansion ratio takes precedence over freezing by pressure.
				if (data.isFrozenFr())
					frozenPerformance = new Frozen(performance,
							data.getFrf(), Equilibrium.CONDITION_TYPE.FR);
				else if (data.isFrozenP())
					frozenPerformance = new Frozen(performance,
							data.getPf(), Equilibrium.CONDITION_TYPE.P);

				frozenPerformance.solve(data.isAssignInputConditions());

				// An assigned exit area ratio takes precedence over an assigned exit pressure.
				if (data.isAssignFar()) // set the nozzle exit FAR
				{
					nozzle_exit = frozenPerformance.superSonic(data.getFar(),
							Equilibrium.CONDITION_TYPE.FR);
				} else
				if (data.isAssignPa()) // set the nozzle exit pressure [Pa]
				{
					nozzle_exit = frozenPerformance.superSonic(data.getPa(),
							Equilibrium.CONDITION_TYPE.P);
				}

				// verify if the supersonic flow reached overexpanded conditions
				if (nozzle_exit.p() / Constants.p0 < PR_CRIT) {
					// evaluate the overexpanded conditions at pressure
					// 0.35xatmPressure
					if (frozenPerformance.getEquilibriumSection().p()
							/ Constants.p0 < PR_CRIT) {
						// the freezing section is already below the critical
						// pressure, therefore the expantion is calculated at
						// equilibrium flow
						nozzle_exit_overexp = performance.superSonic(35463.75,
								Equilibrium.CONDITION_TYPE.P);
					} else {
						// the expantion is calculated at frozen flow
						nozzle_exit_overexp = frozenPerformance.superSonic(
								35463.75, Equilibrium.CONDITION_TYPE.P);
					}

				}

			} else
			// not frozen flow scenario i.e. the whole exhaust flow is
			// considered at equilibrium (no freezing)
			{
				if (data.isAssignFar()) // set the nozzle exit FAR
				{
					nozzle_exit = performance.superSonic(data.getFar(),
							Equilibrium.CONDITION_TYPE.FR);
				} else
				if (data.isAssignPa()) // set the nozzle exit pressure
				{
					nozzle_exit = performance.superSonic(data.getPa(),
							Equilibrium.CONDITION_TYPE.P);
				}

				// verify if the supersonic flow reached overexpanded conditions
				if (nozzle_exit.p() / Constants.p0 < PR_CRIT) {
					// 35463.75 Pa is 0.35 × 101325 Pa.
					nozzle_exit_overexp = performance.superSonic(35463.75,
							Equilibrium.CONDITION_TYPE.P); // pe/pa=0.35
				}
			}
		}
	}

	/**
	 * Prints input data to the current log
	 * 
	 * @param forceLevel
	 *            , LEVEL.ALL prints in all cases
	 * @throws ThermoException
	 */
	public void printInitialData(Logger.LEVEL forceLevel)
			throws ThermoException {
		// Holds the log's monitor while its level is temporarily forced and then restored.
		synchronized (log) {
			Logger.LEVEL level = log.getLevel();

			// A null forceLevel prints at the log's current level.
			if (null != forceLevel)
				log.setLevel(forceLevel);

			log.info("***************************************************");
			log.info("                 Initial data");
			log.info("***************************************************\n");

			log.info("%19s:\t %10.5f\t %10s\n", "Chamber pressure",
					data.getPk(InputData.P_UNITS.MPa), "MPa");

			if (data.isCalculateNozzleFlow()) {
				if (data.isAssignInputConditions()) {
					if (data.isAssignFcr()) {
						log.info("%19s:\t %10.5f\n",
								"Chamber contraction", data.getFcr());
					} else if (data.isAssignMFR()) {
						log.info("%19s:\t %10.5f\n",
								"Chamber mass flow rate", data.getMfr());
					}
				}

				if (data.isAssignFar()) {
					log.info("%19s:\t %10.5f\n",
							"Nozzle exit expantion", data.getFar());
				} else
				if (data.isAssignPa()) {
					log.info("%19s:\t %10.5f\t %10s\n",
							"Nozzle exit pressure", data.getPa(InputData.P_UNITS.MPa), "MPa");
				}

				if (data.isFrozen()) {
					if (data.isFrozenFr()) {
						log.info("%19s:\t %10.5f\n",
								"Frozen since expantion", data.getFrf());
					} else
					if (data.isFrozenP()) {
						log.info("%19s:\t %10.5f\t %10s\n",
								"Frozen since pressure", data.getPf(InputData.P_UNITS.MPa), "MPa");
					}
				}
			}

			// prop wins when both are set; it carries its own mixture plus alpha and Km.
			if (null != prop)
				printPropellant(prop);
			else
			if (null != mixture)
				printMixture(mixture);

			// The level is restored before the trailing blank line, so that line uses the original
			// level.
			if (null != forceLevel)
				log.setLevel(level);

			log.info("");
		}
	}

	/**
	 * Prints mixture parameters to the current log/
	 * 
	 * @param mixture
	 *            , the mixture to print
	 * @throws ThermoException
	 */
	protected void printMixture(Mixture mixture) throws ThermoException {
		log.info("\nPropellant");
		log.info("---------------------------------------------------");
		log.info("%20s\t %10s\t %10s\n", "Components", "Mass", "Molar");
		log.info("%20s\t %10s\t %10s\n", "", "fractions", "fractions");
		log.info("---------------------------------------------------");
		for (Mixture._Specie s : mixture.species) {
			log.info("%20s\t %10.5f\t %10.5f\n", s.getSpecie().getName(),
					s.getG(), s.getR());
		}
		log.info("---------------------------------------------------");
		String f = "";
		// Builds a formula string such as "(C)1.000 (H)4.000 ".
		for (ChemicalElement e : mixture.getFormula()) {
			f += "(" + e.getName() + ")" + String.format("%5.3f", e.getNumber())
					+ " ";
		}
		log.info("%19s:\t %27s\n", "Propellant formula", f);
	}

	/**
	 * Prints propellant parameters to the current log
	 * 
	 * @param prop
	 *            , the propellant to print
	 * @throws ThermoException
	 */
	protected void printPropellant(Propellant prop) throws ThermoException {
		printMixture(prop.getMixture());

		log.info("%19s:\t %10.5f\n", "alpha", prop.alpha());
		log.info("%19s:\t %10.5f\n", "Km", prop.km());
		log.info("%19s:\t %10.5f\n", "Km0", prop.km0());
	}

	/**
	 * Prints motor performance data.
	 */
	public void printResults() throws ThermoException {
		// Without a performance object only the reaction part was solved, so the injector reaction
		// and derivatives are printed.
		if (performance != null) {
			performance.printResults();
		} else {
			reaction_inj.printResults();
			derivatives_inj.printResults(log.getLevel());
		}

	}

}
