/*
 * Computes rocket nozzle conditions for a flow whose chemical composition stays in equilibrium
 * down to a chosen freezing section and is held fixed beyond it. The freezing section is set
 * either by an area ratio (Fr_f) or by a pressure (p_f). A negative p_f stands for a pressure
 * ratio that waits for solve(). Once the base equilibrium solution exists, equilibriumSection
 * holds the equilibrium state at that section. superSonic() returns ordinary equilibrium
 * conditions upstream of it and NozzleSectionFrozenConditions downstream. The frozen state is
 * found by isentropic expansion of the fixed composition, iterating on pressure until continuity
 * gives the requested area ratio.
 */
package thermo.performance;

import thermo.input.Constants;
import thermo.input.GasMixture;
import thermo.input.ThermoException;
import thermo.reaction.Derivatives;
import thermo.reaction.Product;
import thermo.reaction.ReactingMixture;

import utils.Logger;
import utils.math.GDyn;
import utils.math.a.matrix.MatrixException;

/**
 * Class of frozen conditions
 * 
 */
@SuppressWarnings("serial")
public class Frozen extends Equilibrium
{
    /**
     * Area ratio of the freezing section. It is only used when p_f is exactly 0.0, which marks the
     * area-ratio mode.
     */
    double Fr_f = 1.01;
    /**
     * Pressure of the freezing section. 0.0 selects area-ratio mode, a positive value is an
     * absolute pressure, and a negative value is a pending pressure ratio that solve() converts to
     * a pressure.
     */
    double p_f = 0.0;

    /**
     * Equilibrium conditions at the freezing section. Its reaction supplies the frozen composition
     * and entropy, and it stays null until the object is solved.
     */
    Equilibrium.NozzleSectionConditions equilibriumSection;

    /**
     * Frozen conditions constructor with the default Far_f parameter
     *
     * @param reaction_f Reaction object
     */
    public Frozen(thermo.reaction.Equilibrium reaction_f) throws ThermoException, MatrixException
    {
        // Leaves the field initialisers in force: area-ratio mode with Fr_f 1.01, which is not
        // passed through the 1.1 floor used by the other entry points.
        super(reaction_f);
    }

    /**
     * Frozen conditions constructor with fixed Far parameter
     *
     * @param reaction_f Reaction object
     * @param Far_f      Area divided by critical one
     */
    public Frozen(thermo.reaction.Equilibrium reaction_f, double Far_f)
    {
        super(reaction_f);
        // Stored as given, without the 1.1 floor that setFrozenSection applies.
        this.Fr_f = Far_f;
    }

    /**
     * Frozen conditions constructor based on Equilibrium Object
     *
     * @param eq       Equilibrium conditions object
     * @param param    Area divided by critical one, pressure of the freezing
     *                 section or chamber pressure divided by it
     * @param type     The type of parameter given - Fr, p or pp
     * @throws java.lang.Exception
     */
    public Frozen(Equilibrium eq, double param,
                  CONDITION_TYPE type) throws Exception
    {
        // Shares eq's logger, so messages from both objects go to the same place.
        this.log = eq.log;
        // Cleared so that a P or pp request leaves no stale area ratio behind. Only p_f decides
        // the mode later.
        this.Fr_f = 0.0;

        if (CONDITION_TYPE.FR == type)
        {
            this.Fr_f = param;

            // Area ratios below 1.1 are raised to 1.1, so the freezing section always lies in the
            // supersonic part past the throat.
            if (this.Fr_f < 1.1)
            {
                this.Fr_f = 1.1;
                log.info("Could not set Far_f as " + param + ". The value was replaced with minimal permitted value 1.1");
            }
        } else if (CONDITION_TYPE.P == type)
        {
            this.p_f = param;
        } else if (CONDITION_TYPE.pp == type)
        {
            if (eq.solved)
            {
                // A solved eq already knows its pressure, so the ratio is turned into a pressure
                // at once. For example, 5e6 Pa divided by a param of 10 gives p_f = 5e5 Pa.
                this.p_f = eq.reaction_f.p() / param;
            } else
            {
                // negative value marks a pressure ratio, resolved in solve()
                this.p_f = -param;
            }
        }

        // if eq is unsolved
        if (!eq.solved)
        {
            // For an unsolved eq only the reaction is shared. Fresh derivatives are built for it,
            // and the remaining results plus equilibriumSection are filled in later by solve().
            reaction_f = eq.reaction_f;
            reaction_f.setVerbose(false);
            derivatives_f = new Derivatives(reaction_f);

            return;
        }

        // eq is solved: take over its results
        this.solved = true;
        // The solved results of eq are reused, so nothing is recomputed and solve() will do
        // nothing because solved is already true.
        this.Fcr = eq.Fcr;
        this.mr = eq.mr;

        this.reaction_f = eq.reaction_f;
        this.derivatives_f = eq.derivatives_f;
        this.reaction_c = eq.reaction_c;
        this.derivatives_c = eq.derivatives_c;
        this.reaction_t = eq.reaction_t;
        this.derivatives_t = eq.derivatives_t;
        this.wc = eq.wc;
        this.pc_0 = eq.pc_0;
        this.sigma_c = eq.sigma_c;
        this.betta = eq.betta;

        // p_f equal to 0.0 means an area ratio was requested. Any nonzero value is by now an
        // absolute pressure, because the ratio was converted above.
        if (0.0 == p_f) // Fr given
        {
            equilibriumSection = new NozzleSectionConditions(Fr_f, CONDITION_TYPE.FR, true);
        } else // p or pp given
        {
            // A freezing pressure must lie below the pressure of reaction_f. For example, 6e6 Pa
            // against 5e6 Pa is replaced by 5e6/1.1, about 4.55e6 Pa.
            if (p_f >= this.reaction_f.p()) // p was not given correctly
            {
                log.info("Could not set p_f as " + p_f + ". The value was replaced with maximal permitted value");
                p_f = this.reaction_f.p() / 1.1;
            }

            equilibriumSection = new NozzleSectionConditions(p_f, CONDITION_TYPE.P, true);
        }
    }

    /**
     * Setter for Far_f parameter
     *
     * @param Fr_f : Area of the freezing section divided by critical one
     */
    public final void setFrozenSection(double Fr_f) throws Exception
    {
        // Zeroing p_f switches the object into area-ratio mode for solve() and superSonic().
        this.p_f = 0.0;
        this.Fr_f = Fr_f;

        if (this.Fr_f < 1.1)
        {
            this.Fr_f = 1.1;
            log.info("Could not set Far_f as " + Fr_f + ". The value was replaced with minimal permitted value 1.1");
        }

        // Before solving there is no equilibrium solution to sample, so the section is built later
        // by solve().
        if (solved)
        {
            equilibriumSection = new NozzleSectionConditions(this.Fr_f, CONDITION_TYPE.FR, true);
        }
    }

    /**
     * Setter for p_f parameter
     *
     * @param p_f : pressure of the freezing section
     */
    public final void setFrozenPressure(double p_f) throws Exception
    {
        // Zeroing Fr_f makes the pressure the only active freezing criterion.
        this.Fr_f = 0;
        this.p_f = p_f;

        // The range check needs a solved state. When unsolved, solve() performs the same clamp,
        // and it reads a negative value as a pressure ratio.
        if (solved)
        {
            if (p_f >= this.reaction_f.p()) // p was not given correctly
            {
                log.info("Could not set p_f as " + p_f + ". The value was replaced with maximal permitted value");
                this.p_f = this.reaction_f.p() / 1.1;
            }

            equilibriumSection = new NozzleSectionConditions(this.p_f, CONDITION_TYPE.P, true);
        }
    }

    /**
     * Runs the base equilibrium solution once, then fixes the freezing section from whichever
     * criterion is stored. Synchronized so concurrent callers cannot build the section twice.
     */
    @Override
    public synchronized void solve(boolean finiteChamberSection) throws Exception
    {
        if (!solved)
        {
            super.solve(finiteChamberSection);

            if (0.0 == p_f) // Far_f given
            {
                equilibriumSection = new NozzleSectionConditions(Fr_f, CONDITION_TYPE.FR, true);
            } else // p or pp given
            {
                // Pending ratio from the constructor. For example, p_f = -10 with 5e6 Pa gives 5e5
                // Pa.
                if (p_f < 0.0) // pp given
                {
                    p_f = this.reaction_f.p() / -p_f;
                } else if (p_f >= this.reaction_f.p()) // p was not given correctly
                {
                    log.info("Could not set p_f as " + p_f + ". The value was replaced with maximal permitted value");
                    p_f = this.reaction_f.p() / 1.1;
                }

                equilibriumSection = new NozzleSectionConditions(p_f, CONDITION_TYPE.P, true);
            }
            // Set here as well, so that later calls skip the whole block even when the base
            // solve() leaves the flag unset.
            solved = true;
        }
    }

    /**
     * Chooses between equilibrium and frozen conditions by comparing the requested section with
     * the freezing section. Along the supersonic nozzle the area ratio grows and the pressure
     * falls. For example, with p_f 5e5 Pa, a request for 8e5 Pa is answered with equilibrium
     * conditions and one for 2e5 Pa with frozen conditions.
     */
    @Override
    public NozzleSectionConditions superSonic(double param,
                                              CONDITION_TYPE type) throws Exception
    {
        NozzleSectionConditions ret;

        if (0.0 == p_f)
        {
            // The position is known directly from the area ratio, so no equilibrium solution is
            // needed to place it.
            if ((CONDITION_TYPE.FR == type) && (param <= Fr_f))
            {
                return new NozzleSectionConditions(param, type, true);
            }

            // For pressure requests the area ratio is only known after the equilibrium solution,
            // which is then kept if it lies upstream.
            ret = new NozzleSectionConditions(param, type, true);

            if (ret.Fr <= Fr_f)
            {
                return ret;
            }
        } else
        {
            if ((CONDITION_TYPE.P == type) && (param >= p_f))
            {
                return new NozzleSectionConditions(param, type, true);
            }

            // A pressure-ratio request up to p(reaction_f)/p_f lies at or above the freezing
            // pressure.
            if ((CONDITION_TYPE.pp == type) && (param <= (this.reaction_f.p() / p_f)))
            {
                return new NozzleSectionConditions(param, type, true);
            }

            // Area-ratio requests in pressure mode are placed by the pressure of their equilibrium
            // solution.
            ret = new NozzleSectionConditions(param, type, true);

            if (ret.p >= p_f)
            {
                return ret;
            }
        }

        // Downstream of the freezing section the composition of equilibriumSection is expanded
        // without further reaction.
        return new NozzleSectionFrozenConditions(param, type);
    }

    /**
     * Nested class, that describes conditions inside the engine with the frozen
     * chemical composition
     */
    public final class NozzleSectionFrozenConditions extends Equilibrium.NozzleSectionConditions
    {
        /**
         * Composition taken from the freezing-section reaction and held fixed. N is its total
         * quantity, mm its molar mass, and RNmm = R/(N*mm) converts the dimensionless mixture sums
         * into per-kilogram values.
         */
        ReactingMixture mixture;
        double N, z, mm, RNmm;
        /**
         * These shadow the same-named members of the base section class. The accessors below
         * return them.
         */
        double T, H, H_spec, S, S_spec, Cp, Cv, rho, a, k;

        /**
         * Main constructor for the frozen conditions
         *
         * @param param conditions parameter - area ratio, pressure or pressure ratio
         * @param type type of parameter
         * @throws Exception exception
         */
        public NozzleSectionFrozenConditions(double param, CONDITION_TYPE type) throws Exception
        {
            // Only the molar mass of this equilibrium gas mixture is used, for the speed of sound
            // at the end.
            GasMixture gasMixture = equilibriumSection.getDerivatives().getGasMixture();   // not for product: it is for the reaction mixture (in equilibrium)

            mixture = equilibriumSection.getReaction().getReactingMixture();

            N = mixture.getResultMixtureQuantaty();
            mm = mixture.getResultMixture().mm();
            RNmm = Constants.R / (N * mm);

            double m_c, m_g;

            // m_c sums M*n over all products, so it is the total mass, while m_g counts only the
            // gaseous ones and Ng their quantity. Both masses are scaled by 1/1000.
            double Ng = 0.0;
            m_c = 0.0;
            m_g = 0.0;
            for (Product product : mixture.products)
            {
                m_c += product.M() * product.n();

                if (!product.isCondensed())
                {
                    Ng += product.n();
                    m_g += product.M() * product.n();
                }
            }
            m_c /= 1000.0;
            m_g /= 1000.0;

            // Mass fraction of the condensed phase. For example, m_c = 1.0 and m_g = 0.8 give z =
            // 0.2.
            if (equilibriumSection.getReaction().hasCondensedPhase())
            {
                z = 1 - m_g / m_c;
            } else
            {
                z = 0;
            }

            S_spec = equilibriumSection.getReaction().S_spec();
            // The total entropy of the frozen mixture is kept constant, which makes the expansion
            // isentropic.
            S = equilibriumSection.getReaction().S() * N;
            if ((CONDITION_TYPE.P != type) && (CONDITION_TYPE.pp != type))
            {
                int FROZEN_NOZZLE_EXIT_MAX_ITERATION = 100; // size of the main iteration cycle to adjust the frozen_section parameters

                Fr = param;
                double Fr2 = Fr * Fr;

                // Mass flux per unit area at the throat. Divided by the local flux, it gives the
                // area ratio by continuity.
                double rho_a_t = Frozen.this.derivatives_t.rho() * Frozen.this.derivatives_t.a();
                double k = Frozen.this.derivatives_t.k();
                // Starting guess from ideal-gas dynamic functions with the throat k. lambda is the
                // supersonic solution of q(lambda) = 1/Fr, and the pressure follows from the
                // chamber pressure.
                double lambda = lambda_q(1.0 / Fr, k, true);
                p = reaction_c.p() * GDyn.gf_pi(lambda, k);

                // Chamber temperature times the ideal temperature ratio, floored at 250 K so the
                // first species lookups stay near their tabulated ranges.
                T = reaction_c.T() * (1.0 - lambda * lambda * (k - 1.0) / (k + 1.0));
                if (T < 250)
                {
                    T = 250;
                }

                for (int i = 0; i < FROZEN_NOZZLE_EXIT_MAX_ITERATION; i++)
                {
                    double ln_pp = Math.log(p / Constants.bar);
                    // At each trial pressure, the temperature that keeps the entropy equal to S is
                    // found first.
                    T = solveForFixedPressure(S, mixture, Ng, ln_pp, T);

                    // enthalpy of the frozen mixture
                    H = 0;
                    for (Product product : mixture.products)
                    {
                        H += product.H0_tilde(getT(product, T)) * product.n();
                    }

                    // The sums of H0_tilde are dimensionless, so multiplying by T*R/(N*mm) turns
                    // them into specific enthalpy.
                    H_spec = H * T * RNmm;

                    // Energy balance: the kinetic energy equals the enthalpy drop from reaction_f.
                    w = Math.sqrt(2 * (reaction_f.H_spec() - H_spec));
                    double V_g = Ng * Constants.R * T / p; // gas phase volume of the products
                    // Total product mass over the gas volume, so condensed particles add mass but
                    // no volume.
                    rho = m_c / V_g; // rho is defined as products' density
                    // Area ratio implied by this trial pressure. It is compared with the requested
                    // Fr.
                    double Fri = (rho_a_t) / (rho * w);
                    double e = Math.abs(Fr - Fri) / Fr;
                    if (e < 0.0005)
                    {
                        break;
                    } else
                    {
                        // A computed ratio above the target means the trial pressure is too low,
                        // and the correction raises it. Far off, the squared factor is used: Fr =
                        // 4 and Fri = 4.4 give e = 0.1 and p *= 19.36/16, that is 1.21. Within 1%,
                        // a linear step is used instead.
                        if (e < 0.01)
                        {
                            p *= Fri / Fr;
                        } else
                        {
                            p *= (Fri * Fri) / Fr2;
                        }

                        // The last pass failed to converge, so the loop stops with an exception
                        // instead of returning an unconverged state.
                        if (FROZEN_NOZZLE_EXIT_MAX_ITERATION - 1 == i)
                        {
                            throw new Exception("Could not find the nozzle section frozen conditions within " + FROZEN_NOZZLE_EXIT_MAX_ITERATION + " iterations!");
                        }
                    }
                }
            } else
            {
                if (CONDITION_TYPE.P == type)
                {
                    p = param;
                } else // pp
                {
                    // A pressure ratio is taken relative to the pressure of reaction_f.
                    p = reaction_f.p() / param;
                }

                double ln_pp = Math.log(p / Constants.bar);
                double k = Frozen.this.derivatives_t.k();
                // Only the start temperature comes from the ideal relation. The exact temperature
                // then comes from the entropy balance at the given p.
                double lambda = lambda_pi((CONDITION_TYPE.P == type) ? (param / reaction_c.p()) : (1.0 / param), k, true);
                T = reaction_c.T() * (1.0 - lambda * lambda * (k - 1.0) / (k + 1.0));
                if (T < 250)
                {
                    T = 250;
                }

                T = solveForFixedPressure(S, mixture, Ng, ln_pp, T);
            }

            // Recomputed at the final temperature because the area-ratio loop may have changed p
            // after its last enthalpy sum.
            Cp = 0.0;
            H = 0.0;
            for (Product product : mixture.products)
            {
                double Tspec = getT(product, T);
                H += product.H0_tilde(Tspec) * product.n();
                Cp += product.Cp0_tilde(Tspec) * product.n();
            }

            H_spec = H * T * RNmm;
            H = H_spec * mm;
            // Molar heat capacity of the frozen mixture. With fixed composition, Cv = Cp - R.
            Cp = Cp * Constants.R / N;
            Cv = Cp - Constants.R;

            w = Math.sqrt(2. * (reaction_f.H_spec() - H_spec));

            double V_g = Ng * Constants.R * T / p; // gas phase volume of the products
            rho = m_c / V_g; // rho is defined as products' density

            // recalculate Fr properly
            if ((CONDITION_TYPE.P == type) || (CONDITION_TYPE.pp == type))
            {
                // For pressure requests the area ratio is the result, obtained by continuity with
                // the throat flux.
                Fr = (Frozen.this.derivatives_t.rho() * Frozen.this.derivatives_t.a()) / (rho * w);
            }

            // Sets the member k. The k used above was a local throat value.
            k = Cp / Cv;
            a = Math.sqrt(k * Constants.R * T / gasMixture.mm());

            // f is the specific area per unit mass flow, and M is the Mach number. The vacuum
            // impulse adds the pressure term f*p to w. Both impulses divided by betta give the
            // thrust coefficients.
            f = 1. / (w * rho);
            M = w / a;
            Is_v = w + f * p;
            Is = w;

            Kp_v = Is_v / betta;
            Kp = Is / betta;
        }

        /**
         * Finds the temperature at which the frozen mixture has the entropy S under the fixed pressure.
         */
        protected double solveForFixedPressure(double S, ReactingMixture mixture, double Ng, double ln_pp, double T0) throws Exception
        {
            int FROZEN_NOZZLE_EXIT_MAX_ITERATION = 50; // size of [nested] iteration cycle to adjust Tf under Pf parameter
            double ln_Ng = Math.log(Ng);
            double T = T0;
            for (int i = 0; i < FROZEN_NOZZLE_EXIT_MAX_ITERATION; i++)
            {
                double Si = 0.0;
                double Cpi = 0.0;
                for (Product product : mixture.products)
                {
                    double Tspec = getT(product, T);
                    if (!product.isCondensed())
                    {
                        // A gas species adds its standard entropy minus the log of its partial
                        // pressure, ln(n/Ng * p/bar). A condensed species adds its standard
                        // entropy alone.
                        Si += (product.S0_tilde(Tspec) - product.ln_n() + ln_Ng - ln_pp) * product.n();
                    } else
                    {
                        Si += product.S0_tilde(Tspec) * product.n();
                    }
                    Cpi += product.Cp0_tilde(Tspec) * product.n();
                }
                Si *= Constants.R;
                Cpi *= Constants.R;
                double d_ln_T = (S - Si) / (Cpi);

                // Converged once a step would change T by less than about 0.05%.
                if (Math.abs(d_ln_T) < 0.0005)
                {
                    return T;
                } else
                {
                    T = Math.exp(Math.log(T) + d_ln_T);
                    // Failing on the final pass means the trailing return is reached only if the
                    // loop never runs.
                    if (FROZEN_NOZZLE_EXIT_MAX_ITERATION - 1 == i)
                    {
                        throw new Exception("Could not find the nozzle section frozen conditions within " + FROZEN_NOZZLE_EXIT_MAX_ITERATION + " iterations!");
                    }
                }
            }
            return T;
        }

        /**
         * Gives the temperature at which a species' properties are evaluated. Values at most 50 K
         * outside its tabulated range are clamped to the bound. For example, with Tmin 200 K, T =
         * 170 gives 200 while T = 140 throws. If the exception arises with T inside the range, T
         * is used unchanged.
         */
        protected double getT(Product product, double T) throws Exception
        {
            double Tspec = T;

            try
            {
                Tspec = product.getT(T);
            } catch (ThermoException tex)
            {
                double Tmin = product.getMinimalT();
                double Tmax = product.getMaximalT();

                // small overruns of the species' temperature range are clamped
                if (T < Tmin)
                {
                    if (Tmin - T < 50.0)
                    {
                        Tspec = Tmin;
                    } else
                    {
                        throw new Exception("Could not find frozen conditions: temperature " + T + " is out of allowed range for the species " + product.getName());
                    }
                } else if (T > Tmax)
                {
                    if (T - Tmax < 50.0)
                    {
                        Tspec = Tmax;
                    } else
                    {
                        throw new Exception("Could not find frozen conditions: temperature " + T + " is out of allowed range for the species " + product.getName());
                    }
                }
            }

            return Tspec;
        }

        @Override
        public double T()
        {
            return T;
        }

        @Override
        public double H()
        {
            return H;
        }

        @Override
        public double H_spec()
        {
            return H_spec;
        }

        @Override
        public double S()
        {
            return S;
        }

        @Override
        public double S_spec()
        {
            return S_spec;
        }

        @Override
        public double Cp()
        {
            return Cp;
        }

        @Override
        public double Cp_spec() throws ThermoException
        {
            // Molar values divided by the molar mass give per-kilogram values.
            return Cp / mm;
        }

        @Override
        public double Cv()
        {
            return Cv;
        }

        @Override
        public double Cv_spec() throws ThermoException
        {
            return Cv / mm;
        }

        @Override
        public double R_spec()
        {
            return Constants.R / mm;
        }

        @Override
        public double M() throws ThermoException
        {
            return mixture.getResultMixture().M();
        }

        @Override
        public double k()
        {
            return k;
        }

        @Override
        public double a()
        {
            return a;
        }

        @Override
        public double rho()
        {
            return rho;
        }

        @Override
        public void printResults(Logger.LEVEL forceLevel) throws ThermoException
        {
            // Locking the shared logger keeps this block together and makes the temporary level
            // change invisible to other printers.
            synchronized (log)
            {
                // The previous level is saved so that a forced level applies only to this report.
                Logger.LEVEL level = log.getLevel();
                if (forceLevel != null)
                {
                    log.setLevel(forceLevel);
                }

                log.info("\n***************************************************");
                log.info("                  Exit section");
                log.info("***************************************************\n");
                equilibriumSection.getReaction().printMixture(forceLevel);
                log.info("Parameters:");
                log.info("---------------------------------------------------");
                log.info("%19s:\t %10.5f\t %10s\n", "Temperature", T() , "K");
                // Pressure is printed in MPa and the specific enthalpy and entropy in kJ, scaled
                // from the SI values held in the fields.
                log.info("%19s:\t %10.5f\t %10s\n", "Pressure", p()/1000000 , "MPa");
                log.info("%19s:\t %10.3f\t %10s\n", "Entalpy", H(), "J/mol");
                log.info("%20s\t %10.3f\t %10s\n", "", H_spec()/1000, "kJ/kg");
                log.info("%19s:\t %10.3f\t %10s\n", "Entropy", S(), "J/(mol K)");
                log.info("%20s\t %10.3f\t %10s\n", "", S_spec()/1000, "kJ/(kg K)");
                log.info("%19s:\t %10.7f\n", "M", M());
                log.info("%19s:\t %10.7f\t %10s\n", "Molar mass", mm, "kg/mol");
                log.info("%19s:\t %10.5f\t %10s\n", "Cp (eq)", Cp(), "J/(mol K)");
                log.info("%19s\t %10.5f\t %10s\n", "", Cp_spec()/1000.0, "kJ/(kg K)");
                log.info("%19s:\t %10.5f\t %10s\n", "Cv (eq)", Cv(), "J/(mol K)");
                log.info("%20s\t %10.5f\t %10s\n", "", Cv_spec()/1000.0, "kJ/(kg K)");
                log.info("%19s:\t %10.7f\n", "k", k());
                log.info("%19s:\t %10.5f\t %10s\n", "R", R_spec(), "J/(kg K)");
                log.info("%19s:\t %10.5f\t %10s\n", "a", a(), "m/s");
                log.info("%19s:\t %10.5f\t %10s\n", "rho", rho(), "kg/m3");
                log.info("%19s:\t %10.7f\n", "C-ph. mass fraction", z);
                if (forceLevel != null)
                {
                    log.setLevel(level);
                }
            }
        }
    }

    /**
     * Null until the freezing section has been built by solve() or by a constructor taking a
     * solved eq.
     */
    public final Equilibrium.NozzleSectionConditions getEquilibriumSection()
    {
        return equilibriumSection;
    }
}
