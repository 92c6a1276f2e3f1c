package thermo.performance;

import thermo.input.ThermoException;
import thermo.reaction.Derivatives;

import utils.Logger;
import utils.math.GDyn;
import utils.math.a.equation.Function;
import utils.math.a.equation.NewtonsRootFinder;

/**
 * 
 * Equilibrium engine performance model<br>
 * <br>
 * Calculates combustion chamber, combustion chamber end and nozzle throat
 * conditions.
 * 
 * This class also calculates the nozzle section conditions.
 *
 * 
 */
public class Equilibrium {
    public static enum CONDITION_TYPE {
        // nozzle section to throat area ratio
        FR,
        // absolute section pressure [Pa]
        P,
        // chamber pressure to section pressure ratio
        pp
    }

    /** Has calculation been performed */
    boolean solved = false;
    /** Combustion chamber reaction */
    thermo.reaction.Equilibrium reaction_f;
    /** Combustion chamber reaction derivative parameters */
    Derivatives derivatives_f;
    /** Combustion chamber exit section reaction */
    thermo.reaction.Equilibrium reaction_c;
    /** Combustion chamber exit section reaction derivative parameters */
    Derivatives derivatives_c;
    /** Reaction at throat */
    thermo.reaction.Equilibrium reaction_t;
    /** Derivative parameters at throat */
    Derivatives derivatives_t;
    /** Ratio of total pressure at combustion chamber end to chamber pressure */
    double sigma_c;

    /** Combustion chamber to throat area ratio */
    double Fcr = 0;

    /** Mass flux in combustion chamber \f$[kg/(s·m^2)]\f$ */
    double mr = 0;

    /** Flow velocity in combustion chamber \f$[m/s]\f$ */
    double wc;

    /** Total pressure at combustion chamber end \f$[Pa]\f$ */
    double pc_0;

    /** Parameter \f$β\f$ \f$[m/s]\f$ */
    double betta;

    Logger log = new Logger();

    protected Equilibrium() {
    }

    /**
     * @return Is solve method called
     */
    public boolean isSolved() {
        return solved;
    }

    /**
     * 
     * Set input parameters
     * 
     * @param reaction_f
     *            Combustion chamber reaction
     */
    public Equilibrium(thermo.reaction.Equilibrium reaction_f) {
        this.reaction_f = reaction_f;
        this.reaction_f.setVerbose(false);
        this.derivatives_f = new Derivatives(this.reaction_f);
    }

    /**
     * Set combustion chamber to throat area ratio (resets mass flux).
     * 
     * @param Fcr
     *            area ratio
     */
    public void setFcr(double Fcr) {
        this.Fcr = Fcr;
        this.mr = 0;
    }

    /**
     * @return configured or calculated combustion chamber to throat area ratio
     */
    public double getFcr() {
        return Fcr;
    }

    /**
     * @return mass flux in combustion chamber \f$[kg/(s·m^2)]\f$
     */
    public double getMr() {
        return mr;
    }

    /**
     * @return Ratio of total pressure at combustion chamber end to chamber
     *         pressure
     */
    public double getSigmaC() {
        return sigma_c;
    }

    /**
     * Set mass flux in combustion chamber (resets area ratio).
     *
     * @param mr
     *            mass flux \f$[kg/(s·m^2)]\f$
     */
    public void setMr(double mr) {
        this.Fcr = 0;
        this.mr = mr;
    }

    /**
     * Set logger
     * 
     * @param log
     *            Logger
     */
    public void setLogger(Logger log) {
        this.log = log;
        resetNestedLoggers();
    }

    /**
     * Reset nested loggers to <code>this.logger</code>
     */
    synchronized protected void resetNestedLoggers() {
        // Only reactions that exist now get new loggers. Reactions built later get an ERROR-level
        // child of the current log when they are created.
        if (null != reaction_f)
            reaction_f.setLogger(new Logger(this.log, Logger.LEVEL.ERROR));
        if (null != reaction_c)
            reaction_c.setLogger(new Logger(this.log, Logger.LEVEL.ERROR));
        if (null != reaction_t)
            reaction_t.setLogger(new Logger(this.log, Logger.LEVEL.ERROR));
    }

    /**
     * @param verbose
     *            If verbose print information
     */
    public void setVerbose(boolean verbose) {
        log.setLevel(verbose ? Logger.LEVEL.INFO : Logger.LEVEL.ERROR);
    }

    /**
     * @param debug
     *            If debug print debug information
     */
    public void setDebug(boolean debug) {
        // setDebug(false) sets INFO, which turns info output back on after setVerbose(false).
        log.setLevel(debug ? Logger.LEVEL.DEBUG : Logger.LEVEL.INFO);
    }

    /**
     * @return flow velocity in combustion chamber \f$[m/s]\f$
     */
    final public double getWc() {
        return wc;
    }

    /**
     * Return reaction of the desired section found with solve method.
     * 
     * @param section
     *            0 - combustion chamber <br>
     *            1 - combustion chamber exit <br>
     *            2 - throat
     * @return Null if section is unknown or not calculated yet
     */
    final public thermo.reaction.Equilibrium getReaction(int section) {
        // After a solve with an infinite chamber, sections 0 and 1 return the same object.
        return 0 == section ? reaction_f : (1 == section ? reaction_c : (2 == section ? reaction_t : null));
    }

    /**
     * Return derivatives of the desired section found with solve method.
     * 
     * @param section
     *            0 - combustion chamber <br>
     *            1 - combustion chamber exit <br>
     *            2 - throat
     * @return Null if section is unknown or not calculated yet
     */
    final public Derivatives getDerivatives(int section) {
        return 0 == section ? derivatives_f : (1 == section ? derivatives_c : (2 == section ? derivatives_t : null));
    }

    /**
     * Calculate combustion chamber, nozzle throat conditions and parameter
     * \f$β\f$.
     * 
     * @param finiteChamberSection
     *            is combustion chamber section finite
     */
    synchronized public void solve(boolean finiteChamberSection) throws Exception {
        // Results are computed once per instance. setFcr or setMr after a solve do not clear
        // solved, so they do not change the results.
        if (!solved) {
            // Derivatives read the solved reaction state, so each reaction solve must come before
            // its derivatives.
            reaction_f.solve();
            derivatives_f.solve();
            if (finiteChamberSection) {
                combustion_end_and_throat();

                // parameters for combustion end
                double kc = derivatives_c.k();

                // Hi - Hc = (w_c^2) / 2
                this.wc = Math.sqrt(2 * (reaction_f.H_spec() - reaction_c.H_spec()));

                // total pressure at combustion end
                this.pc_0 = reaction_c.p()
                        * Math.pow(1 + (kc - 1) * wc * wc * derivatives_c.rho() / (2 * kc * reaction_c.p()), kc / (kc - 1));

                // specific throat area
                double ft = 1.0 / (derivatives_t.a() * derivatives_t.rho());
                // ft is throat area per unit mass flow, so β = p0·Ft/ṁ. Example: p0 = 10 MPa and
                // rho_t·a_t = 1e4 kg/(s·m²) give ft = 1e-4 and β = 1000 m/s.
                this.betta = pc_0 * ft;

                // Total pressure lost across a finite chamber makes this ratio the chamber end
                // total pressure over the chamber pressure.
                sigma_c = pc_0 / reaction_f.p();
            } else {
                // With an infinite chamber section the chamber end is the chamber itself. Velocity
                // stays 0, total pressure equals chamber pressure and sigma_c is 1.
                this.reaction_c = this.reaction_f;
                this.derivatives_c = this.derivatives_f;
                this.pc_0 = reaction_f.p();
                // reaction_c must be assigned first because throat() builds its mixture from
                // reaction_c.
                throat();
                double ft = 1.0 / (derivatives_t.a() * derivatives_t.rho());
                this.betta = reaction_f.p() * ft;

                sigma_c = 1;
            }
            solved = true;
        }
    }

    /**
     * 
     * @throws ThermoException
     */
    public void printResults() throws ThermoException {
        if (log.isInfo()) {
            log.info("\n***************************************************");
            log.info("                Combustion chamber");
            log.info("***************************************************\n");
            reaction_f.printResults(log.getLevel());
            derivatives_f.printResults(log.getLevel());
            // Compared by reference: the chamber end is printed only when it is a separate
            // reaction, which means a finite chamber.
            if (reaction_c != reaction_f) {
                log.info("\n***************************************************");
                log.info("              Combustion chamber end");
                log.info("***************************************************\n");
                reaction_c.printResults(log.getLevel());
                derivatives_c.printResults(log.getLevel());
            }

            log.info("\n***************************************************");
            log.info("                      Throat");
            log.info("***************************************************\n");
            reaction_t.printResults(log.getLevel());
            derivatives_t.printResults(log.getLevel());
        }
    }

    /**
     * Calculate nozzle throat conditions by isentropic expansion from the
     * combustion chamber
     */
    final public void throat() throws Exception {
        final int THROAT_MAX_ITERATION = 40;

        // nozzle throat
        double Sf = reaction_f.S() * reaction_f.getReactingMixture().getResultMixtureQuantaty();
        double k = derivatives_f.k();
        // Critical pressure ratio as the starting guess. Example: k = 1.2 gives 1.1^6 ≈ 1.772, so
        // pt ≈ 0.564·pf.
        double pt = reaction_f.p() / Math.pow((k + 1) / 2, k / (k - 1));
        double wt = 0;
        for (int j = 0; j < THROAT_MAX_ITERATION; j++) {
            // Each pass builds a new reaction and its Derivatives, so no state from the previous
            // pressure is carried over. It reads reaction_c, which must be set before this method
            // runs.
            reaction_t = new thermo.reaction.Equilibrium(this.reaction_c.getInitialMixture());
            reaction_t.setLogger(new Logger(log, Logger.LEVEL.ERROR));
            derivatives_t = new Derivatives(reaction_t);
            reaction_t.setS(Sf);
            reaction_t.setP(pt);
            reaction_t.solve();
            derivatives_t.solve();
            // Energy equation from the chamber: w = sqrt(2·(Hf − H)) with specific enthalpies.
            wt = Math.sqrt(2 * (reaction_f.H_spec() - reaction_t.H_spec()));
            double M = wt / derivatives_t.a();
            if (Math.abs(M - 1) < 0.001) {
                log.debug("Throat pressure pt=" + pt / 1e6 + " MPa, throat velocity wt=" + wt + " m/s, throat M=" + M
                        + " found within " + (j + 1) + " iteration/s");
                break;
            }
            k = derivatives_t.k();
            // Pressure correction toward M = 1. Example: k = 1.2 and M = 1.1 give (1 + 1.452) /
            // 2.2 ≈ 1.115, raising pt by about 11%; M below 1 lowers it.
            pt = pt * (1 + k * M * M) / (1 + k);
            // Checked after the break, so a run that converges on the last pass still returns
            // normally.
            if (THROAT_MAX_ITERATION - 1 == j) {
                throw new Exception(
                        "Could not find the throat conditions within " + THROAT_MAX_ITERATION + " iterations!");
            }
        }
    }

    /**
     * Calculate combustion chamber end and nozzle throat conditions
     */
    final public void combustion_end_and_throat() throws Exception {
        final int COMB_END_MAX_ITERATION = 500;
        final int THROAT_MAX_ITERATION = 20;

        double Fcr = this.Fcr;
        // The local copy shadows the field. With no area ratio set, a starting ratio is derived
        // from chamber pressure and mass flux and then refined in the loop.
        if (this.Fcr > 0) {
            Fcr = this.Fcr;
        } else {
            Fcr = reaction_f.p() / (2350 * mr);
        }

        // combustion end
        reaction_c = new thermo.reaction.Equilibrium(reaction_f.getInitialMixture());
        reaction_c.setLogger(new Logger(log, Logger.LEVEL.ERROR));
        derivatives_c = new Derivatives(reaction_c);
        double kc = derivatives_f.k();

        // q(λc) = 1 / Fcr
        double lambda_c = lambda_q(1 / Fcr, kc, false);
        // π(λc)
        double pi_c = GDyn.gf_pi(lambda_c, kc);
        // Mc from λc
        double M_c = GDyn.L2M(lambda_c, kc);
        // initial estimate of the pressure ratio
        double sigma = 1 / (pi_c * (1.0 + kc * M_c * M_c / (derivatives_f.betta_t() * reaction_f.p())));
        // First guess of the static pressure at chamber end, taken from the gas-dynamic functions
        // at the chamber k.
        double pc = sigma * reaction_f.p();

        // momentum balance: pf - pc = rho * wc^2
        double wc = Math.sqrt((reaction_f.p() - pc) / derivatives_f.rho());
        // Hc = Hi - wc^2 / 2
        double Hc = (reaction_f.H_spec() - wc * wc / 2.0) * derivatives_f.mm()
                * reaction_f.getReactingMixture().getResultMixtureQuantaty();

        double wt = 0;
        // Each pass fixes the chamber end state from (Hc, pc), finds the throat by the inner loop,
        // then checks momentum (e1) and mass flux or area ratio (e2).
        for (int i = 0; i < COMB_END_MAX_ITERATION; i++) {
            reaction_c.setH(Hc);
            reaction_c.setP(pc);
            reaction_c.solve();
            derivatives_c.solve();
            kc = derivatives_c.k();

            // From the second outer pass on, the previous throat k seeds the throat pressure
            // guess. On the first pass derivatives_t is still null in a fresh instance, so the
            // chamber end k is used.
            double k = (derivatives_t == null) ? derivatives_c.k() : derivatives_t.k();
            double pt = pc / Math.pow((k + 1) / 2, k / (k - 1));
            for (int j = 0; j < THROAT_MAX_ITERATION; j++) {
                reaction_t = new thermo.reaction.Equilibrium(reaction_c.getInitialMixture());
                reaction_t.setLogger(new Logger(log, Logger.LEVEL.ERROR));
                derivatives_t = new Derivatives(reaction_t);
                // The throat state has the chamber end entropy, so the expansion from chamber end
                // to throat is isentropic. The velocity below still uses the chamber enthalpy
                // because total enthalpy is kept along the flow.
                reaction_t.setS(reaction_c.S() * reaction_c.getReactingMixture().getResultMixtureQuantaty());
                reaction_t.setP(pt);
                reaction_t.solve();
                derivatives_t.solve();
                wt = Math.sqrt(2 * (reaction_f.H_spec() - reaction_t.H_spec()));
                double M = wt / derivatives_t.a();
                if (Math.abs(M - 1) < 0.001) {
                    log.debug("Throat pressure pt=" + pt / 1e6 + " MPa, throat velocity wt=" + wt + " m/s, throat M="
                            + M + " found within " + (j + 1) + " iteration/s");
                    break;
                }
                k = derivatives_t.k();
                pt = pt * (1 + k * M * M) / (1 + k);
                if (THROAT_MAX_ITERATION - 1 == j) {
                    throw new Exception(
                            "Could not find the throat conditions within " + THROAT_MAX_ITERATION + " iterations!");
                }
            }

            // Continuity between chamber end and throat gives rho_t·wt = Fcr·rho_c·wc, so wc_ is
            // the chamber end velocity that the current throat state demands.
            double wc_ = derivatives_t.rho() * wt / (Fcr * derivatives_c.rho());
            // Momentum balance with zero velocity at the chamber front: pf = pc + rho_c·wc². pk_
            // is the front pressure this pass implies, and e1 is its relative mismatch with the
            // real chamber pressure.
            double pk_ = pc + derivatives_c.rho() * wc_ * wc_;
            double e1 = Math.abs(reaction_f.p() - pk_) / reaction_f.p();
            double e2;
            // A field value below 1 marks mass-flux mode, since setMr zeroes it, so e2 compares
            // mass flux; otherwise it compares the area ratio rebuilt from the continuity
            // velocity.
            if (this.Fcr < 1) {
                e2 = Math.abs(mr - wc * derivatives_c.rho()) / mr;
            } else {

                e2 = Math.abs(Fcr - derivatives_t.rho() * wt / (derivatives_c.rho() * wc_)) / Fcr;
            }

            // A condensed phase loosens the area or flux tolerance from 1e-4 to 10%; the momentum
            // tolerance stays at 1e-5.
            if (e1 < 1e-5 && e2 < (reaction_c.hasCondensedPhase() ? 0.1 : 1e-4)) {
                // On convergence the reported velocity comes from the energy equation, not from
                // the momentum estimate.
                wc = Math.sqrt(2 * (reaction_f.H_spec() - reaction_c.H_spec()));
                if (this.Fcr < 1) {
                    // Writing the derived ratio into the field makes getFcr report it. Any later
                    // call to this method then treats it as a given area ratio.
                    this.Fcr = derivatives_t.rho() * wt / (derivatives_c.rho() * wc);
                } else {
                    mr = wc * derivatives_c.rho();
                }
                log.debug("Combustion end pressure pc=" + pc + ", velocity wc=" + wc + ", Mc=" + wc / derivatives_c.a()
                        + ", Fcr=" + this.Fcr + "  mr=" + mr + " found within " + (i + 1) + " iteration/s");
                break;
            } else {
                // Proportional correction of the chamber end pressure. Example: pf = 10 MPa and
                // pk_ = 10.2 MPa scale pc by about 0.980.
                pc = pc * reaction_f.p() / pk_;
                // The new velocity comes from momentum, and the new total enthalpy for the next
                // setH uses the same scaling as the first estimate.
                wc = Math.sqrt((reaction_f.p() - pc) / derivatives_c.rho());
                Hc = (reaction_f.H_spec() - wc * wc / 2.0) * derivatives_c.mm()
                        * reaction_c.getReactingMixture().getResultMixtureQuantaty();

                if (this.Fcr < 1) {
                    // In mass-flux mode the working area ratio is rebuilt each pass from throat
                    // flux over the given mass flux.
                    Fcr = wt * derivatives_t.rho() / this.mr;
                }

                if (COMB_END_MAX_ITERATION - 1 == i) {
                    throw new Exception(
                            "Could not find the combustion end conditions within " + COMB_END_MAX_ITERATION
                                    + " iterations!");
                }
            }
        }
    }

    /**
     * Parameter \f$β\f$
     * 
     * @return \f$β\f$ \f$[m/s]\f$
     */
    final public double getBetta() {
        return this.betta;
    }

    /**
     * Needs solve to have run, since section conditions read reaction_c, reaction_t and their
     * derivatives. The flag picks the subsonic root of the λ equations.
     */
    public NozzleSectionConditions subSonic(double conditionParam, CONDITION_TYPE type) throws Exception {
        return new NozzleSectionConditions(conditionParam, type, false);
    }

    public NozzleSectionConditions superSonic(double conditionParam, CONDITION_TYPE type) throws Exception {
        return new NozzleSectionConditions(conditionParam, type, true);
    }

    /**
     * Nozzle section thermodynamic parameters
     */
    public class NozzleSectionConditions {
        /** Section to throat area ratio */
        protected double Fr;

        /** Pressure */
        protected double p;

        /**
         * Vacuum specific impulse
         * <p>
         * <b>Note</b>:available only for supersonic exit
         * </p>
         */
        protected double Is_v;

        /**
         * Specific impulse at section pressure
         * <p>
         * <b>Note</b>:available only for supersonic exit
         * </p>
         * 
         */
        protected double Is;

        /**
         * Vacuum thrust coefficient
         * <p>
         * <b>Note</b>:available only for supersonic exit
         * </p>
         * 
         */
        protected double Kp_v;

        /**
         * Thrust coefficient at section pressure
         * <p>
         * <b>Note</b>:available only for supersonic exit
         * </p>
         * 
         */
        protected double Kp;

        /** Velocity */
        protected double w;

        /** Mach number */
        protected double M;

        /**
         * Specific section area (area per unit mass flow rate)
         */
        protected double f;

        /** Reaction */
        protected thermo.reaction.Equilibrium reaction;

        /** The derivative parameters */
        protected Derivatives derivatives;

        protected NozzleSectionConditions() {
        }

        /**
         * 
         * @param conditionParam
         * @param type
         * @param superSonic
         *            true for supersonic conditions
         * @throws Exception
         */
        public NozzleSectionConditions(double conditionParam, CONDITION_TYPE type, boolean superSonic)
                throws Exception {
            final int NOZZLE_SECTION_MAX_ITERATION = 100;

            reaction = new thermo.reaction.Equilibrium(reaction_c.getInitialMixture());
            // Starting temperature: throat temperature for supersonic sections, chamber end
            // temperature for subsonic ones.
            reaction.setT(superSonic ? reaction_t.T() : reaction_c.T(), false);
            reaction.setLogger(new Logger(log, Logger.LEVEL.ERROR));
            derivatives = new Derivatives(reaction);

            double Sc = reaction_c.S() * reaction_c.getReactingMixture().getResultMixtureQuantaty();

            // reduced velocity λ
            double lambda;

            if (CONDITION_TYPE.P == type || CONDITION_TYPE.pp == type) {
                // P gives the absolute pressure; pp gives pf/p, so p = pf / ratio.
                p = (CONDITION_TYPE.P == type) ? conditionParam : (reaction_f.p() / conditionParam);

                // Supersonic sections use the throat k; subsonic ones use the mean of chamber end
                // and throat k for the λ estimate.
                double k = superSonic ? derivatives_t.k() : (derivatives_c.k() + derivatives_t.k()) / 2;
                lambda = lambda_pi((CONDITION_TYPE.P == type) ? (conditionParam / reaction_c.p()) : (1 / conditionParam),
                        k, superSonic);

                // Te = Tc*[1 - λ^2*(k - 1)/(k + 1)]
                double Te = reaction_c.T() * (1 - lambda * lambda * (k - 1) / (k + 1));
                // Te reaches zero at λ = sqrt((k+1)/(k−1)). The 250 K floor keeps the starting
                // temperature positive there and beyond.
                if (Te < 250) {
                    Te = 250;
                }

                reaction.setS(Sc);
                reaction.setP(p);
                reaction.setT(Te, false);
                reaction.solve();
                derivatives.solve();
                w = Math.sqrt(2 * (reaction_f.H_spec() - reaction.H_spec()));
                // Continuity against throat flux rho_t·a_t, where M = 1, gives the area ratio for
                // the given pressure.
                Fr = derivatives_t.rho() * derivatives_t.a() / (derivatives.rho() * w);
            } else {
                Fr = conditionParam;
                double Fr2 = Fr * Fr;

                // mass flux at throat
                double rho_a_t = derivatives_t.rho() * derivatives_t.a();

                double k = superSonic ? derivatives_t.k() : (derivatives_c.k() + derivatives_t.k()) / 2;
                // q(λ) = 1/Fr has a subsonic and a supersonic root; the flag selects the start
                // point and hence the root.
                lambda = lambda_q(1 / Fr, k, superSonic);
                // p = pc * π(λ)
                p = reaction_c.p() * GDyn.gf_pi(lambda, k);

                // Te = Tc*[1 - λ^2*(k - 1)/(k + 1)]
                double Te = reaction_c.T() * (1 - lambda * lambda * (k - 1) / (k + 1));
                if (Te < 250) {
                    Te = 250;
                }

                for (int i = 0; i < NOZZLE_SECTION_MAX_ITERATION; i++) {
                    reaction.setS(Sc);
                    reaction.setP(p);
                    reaction.setT(Te, false);
                    reaction.solve();
                    derivatives.solve();
                    w = Math.sqrt(2 * (reaction_f.H_spec() - reaction.H_spec()));

                    // Area ratio produced by the current pressure guess.
                    double Fri = rho_a_t / (derivatives.rho() * w);
                    double e = Math.abs(Fr - Fri) / Fr;

                    if (e < 5e-4) {
                        break;
                    }
                    // Near the target the pressure correction is linear; farther away it is
                    // squared for a larger step. Example: Fr = 10 and Fri = 8 give p·0.64; Fri =
                    // 9.95 gives p·0.995.
                    if (e < 1e-2) {
                        p *= Fri / Fr;
                    } else {
                        p *= (Fri * Fri) / Fr2;
                    }

                    // The next solve starts from the last solved temperature.
                    Te = reaction.T();
                    if (NOZZLE_SECTION_MAX_ITERATION - 1 == i) {
                        throw new Exception("Could not find the nozzle section conditions within "
                                + NOZZLE_SECTION_MAX_ITERATION + " iterations!");
                    }
                }
            }

            // Specific area: section area per unit mass flow.
            f = 1.0 / (w * derivatives.rho());
            M = w / derivatives.a();

            // Impulse and thrust coefficients are filled only for supersonic sections and stay 0
            // otherwise. Is_v adds pressure thrust per unit mass flow to w.
            if (superSonic) {
                Is_v = w + f * p;
                Is = w;

                Kp_v = Is_v / betta;
                Kp = Is / betta;
            }
        }

        /**
         * @return Section to throat area ratio
         */
        public double Fr() {
            return this.Fr;
        }

        /**
         * 
         * @return \f$p_f/p\f$
         */
        final public double pi() {
            // Ratio against the chamber pressure pf, not the chamber end pressure.
            return reaction_f.p() / p;
        }

        /**
         * 
         * @return \f$p\f$ [Pa]
         */
        final public double p() {
            return p;
        }

        /**
         * 
         * @return \f$w\f$ [m/s]
         */
        final public double w() {
            return w;
        }

        /**
         * 
         * @return \f$M\f$ [ ]
         */
        final public double Mach() {
            return M;
        }

        /**
         * 
         * @return \f$f\f$ [m<sup>2</sup>·s/kg]
         */
        final public double f() {
            return f;
        }

        /**
         * 
         * @return \f$Is_v\f$ [m/s]
         */
        final public double Is_v() {
            return Is_v;
        }

        /**
         * 
         * @return \f$Is\f$ [m/s]
         */
        final public double Is() {
            return Is;
        }

        /**
         * 
         * @param pH
         *            [Pa]
         * @return \f$Is_H\f$ [m/s] = \f$Is_v-fp_H\f$
         */
        final public double Is_H(double pH) {
            // Example: Is_v = 3000 m/s, f = 0.002 m²·s/kg and pH = 101325 Pa give about 2797 m/s.
            return Is_v - this.f * pH;
        }

        /**
         * 
         * @return \f$Kp_v\f$
         */
        final public double Kp_v() {
            return Kp_v;
        }

        /**
         * 
         * @return \f$Kp\f$
         */
        final public double Kp() {
            return Kp;
        }

        /**
         * 
         * @return \f$Kp_H=Kp_v-\frac{fp_H}{β}\f$
         */
        final public double Kp_H(double pH) {
            return Is_H(pH) / betta;
        }

        /**
         * 
         * @return reaction
         */
        final public thermo.reaction.Equilibrium getReaction() {
            return reaction;
        }

        /**
         * 
         * @return derivatives
         */
        final public Derivatives getDerivatives() {
            return derivatives;
        }

        /**
         * 
         * @return Temperature [K]
         */
        public double T() {
            return reaction.T();
        }

        /**
         * 
         * @return Enthalpy [J / mol]
         */
        public double H() {
            return reaction.H();
        }

        /**
         * 
         * @return Specific enthalpy [J / kg]
         */
        public double H_spec() {
            return reaction.H_spec();
        }

        /**
         * 
         * @return Entropy [J / K]
         */
        public double S() {
            return reaction.S();
        }

        /**
         * 
         * @return Specific entropy [J / K / kg]
         */
        public double S_spec() {
            return reaction.S_spec();
        }

        /**
         * 
         * @return Isobaric heat capacity [J / mol / K]
         */
        public double Cp() {
            return derivatives.Cp();
        }

        /**
         * 
         * @return Specific isobaric heat capacity [J / kg / K]
         * @throws ThermoException
         *             If contains the not studied substance
         */
        public double Cp_spec() throws ThermoException {
            return derivatives.Cp_spec();
        }

        /**
         * 
         * @return Isochoric heat capacity [J / mol / K]
         */
        public double Cv() {
            return derivatives.Cv();
        }

        /**
         * 
         * @return Specific isochoric heat capacity [J / kg / K]
         * @throws ThermoException
         *             If contains the not studied substance
         */
        public double Cv_spec() throws ThermoException {
            return derivatives.Cv_spec();
        }

        /**
         * 
         * @return specific gas constant [J / kg / K]
         */
        public double R_spec() {
            return derivatives.R_spec();
        }

        /**
         * 
         * @return molar mass [kg / mol]
         */
        public double M() throws ThermoException {
            return derivatives.M();
        }

        /**
         * 
         * @return k
         */
        public double k() {
            return derivatives.k();
        }

        /**
         * 
         * @return Sound velocity [m / s]
         */
        public double a() {
            return derivatives.a();
        }

        /**
         * 
         * @return Density [kg / m^3]
         */
        public double rho() {
            return derivatives.rho();
        }

        /**
         * 
         * @throws ThermoException
         */
        public void printResults() throws ThermoException {
            printResults(null);
        }

        /**
         * 
         * @throws ThermoException
         */
        public void printResults(Logger.LEVEL forceLevel) throws ThermoException {
            // Locking on the shared logger keeps the temporary level change from mixing with other
            // printing through the same logger.
            synchronized (log) {
                Logger.LEVEL level = log.getLevel();
                if (null != forceLevel) {
                    log.setLevel(forceLevel);
                }

                log.info("\n***************************************************");
                log.info("                  Exit section");
                log.info("***************************************************\n");
                reaction.printResults(forceLevel);
                derivatives.printResults(forceLevel);

                if (null != forceLevel) {
                    log.setLevel(level);
                }
            }
        }

    }

    /**
     * Solve \f$q(λ)=q\f$ for λ.
     * 
     * @see GDyn#gf_q()
     * @param q
     *            q-function value
     * @param k
     * @param superSonic
     *            true for supersonic conditions
     * @return λ
     * @throws Exception
     */
    public double lambda_q(double q, double k, boolean superSonic) throws Exception {
        NewtonsRootFinder finder = new NewtonsRootFinder(new Function(q, k) {
            @Override
            public double at(double x) {
                return GDyn.gf_q(x, params[1]) - params[0];
            }
        });
        // q(λ) peaks at 1 at λ = 1, so the start point on either side decides which root Newton
        // reaches.
        finder.reset(superSonic ? 1.5 : 0.5);

        // No iteration cap here; the loop ends only when step() reports convergence.
        for (boolean converged = false; !converged; converged = finder.step()) {
        }

        return finder.getXnp1();
    }

    /**
     * Solve \f$π(λ)=π\f$ for λ.
     * 
     * @see GDyn#gf_pi()
     * @param pi
     *            π-function value
     * @param k
     * @param superSonic
     *            true for supersonic conditions
     * @return λ
     * @throws Exception
     */
    public double lambda_pi(double pi, double k, boolean superSonic) throws Exception {
        NewtonsRootFinder finder = new NewtonsRootFinder(new Function(pi, k) {
            @Override
            public double at(double x) {
                return GDyn.gf_pi(x, params[1]) - params[0];
            }
        });
        // π(λ) has a single root, so the start point affects only convergence.
        finder.reset(superSonic ? 1.5 : 0.5);

        for (boolean converged = false; !converged; converged = finder.step()) {
        }

        return finder.getXnp1();
    }

}
