/*
 * Runs one theoretical performance calculation from input data and shows the results in a tab
 * backed by a PerformanceTable. startCalculation runs the solver on the calling thread. Each table
 * update is handed to the display thread with syncExec, which blocks until the UI has applied it.
 * A log callback is active for the whole run and forwards buffered log output and error text into
 * the tables. After solving, the results are packed into hashtables that map a row key to an array
 * of column values, and those hashtables fill the thermodynamic and specific-parameter tables. The
 * last solved model stays in p, which isSolved and getChamberPerformance read.
 */
package gui;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import thermo.input.Constants;

import utils.Logger;

public class TheoreticalPerformance extends ATabItem {

    /**
     * Gives access to the shared log and to the throttling tab, whose tables are cleared together
     * with these.
     */
    private Main main;
    PerformanceTable tables;

    /**
     * Stays null until the first startCalculation, and each later call replaces it with a new
     * model.
     */
    thermo.performance.TheoreticalPerformance p = null;

    /**
     * The table panel is attached at 0% and 100% on every side, so it fills the whole tab.
     */
    public TheoreticalPerformance(TabFolder tabFolder, Main m) {
        this.main = m;
        StringResources messages = StringResources.getStringResources();

        tables = new PerformanceTable(tabFolder);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        tables.rootPanel.setLayoutData(data);

        tabItem = new TabItem(tabFolder, SWT.NULL);
        tabItem.setText(messages.get("TheoreticalPerformance"));
        tabItem.setControl(tables.rootPanel);
    }

    public void sleep() {
    }

    public void wake() {
    }

    /**
     * Returns true only when a model exists, it has a performance result, and that result reports
     * itself solved.
     */
    public boolean isSolved() {
        if (p != null && p.performance != null && p.performance.isSolved()) {
            return true;
        }
        return false;
    }

    /**
     * p is null before the first calculation, so call this only after isSolved returns true.
     */
    public thermo.performance.Equilibrium getChamberPerformance() {
        return p.performance;
    }

    protected void startCalculation(final InputData inputData) throws Exception {
        // The returned id is kept so that this callback can be removed at the end of the run.
        final String callbackId = main.log.addCallback(new Runnable() {

            // These are fields of the anonymous class because the nested Runnable must read values
            // assigned inside run.
            private String outTxt = null;
            private String errTxt = null;

            public void run() {
                outTxt = main.log.isOutputStreamEmpty()
                        ? null : main.log.getInternalOutputStreamAsString(true);
                errTxt = main.log.isErrorStreamEmpty()
                        ? null : main.log.getInternalErrorStreamAsString(true);

                tabItem.getDisplay().syncExec(new Runnable() {

                    public void run() {
                        if (outTxt != null) {
                            tables.log(outTxt);
                        }
                        if (errTxt != null) {
                            tables.error(errTxt);
                        }
                    }

                });
            }

        });

        // Clears stale results from both tabs before the new run starts to write into them.
        tabItem.getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                tables.clear();
                main.throttling.tables.clear();
            }
        });

        p = new thermo.performance.TheoreticalPerformance(inputData);

        p.setLogger(main.log);
        p.solve();

        p.printInitialData(null);
        p.printResults();

        // Without a performance result, only the injection state in the else branch is shown.
        if (p.performance != null) {
            if (p.nozzle_exit != null) {
                p.nozzle_exit.printResults(Logger.LEVEL.INFO);
            }

            // Each array holds one value per column. A null leaves that cell without a value.
            Hashtable<String, Double[]> thermoData = new Hashtable<String, Double[]>();
            Hashtable<String, Double[]> specificParams = new Hashtable<String, Double[]>();

            thermo.reaction.Equilibrium fr = p.performance.getReaction(0);
            thermo.reaction.Equilibrium cr = p.performance.getReaction(1);
            thermo.reaction.Equilibrium tr = p.performance.getReaction(2);

            thermo.reaction.Derivatives fd = p.performance.getDerivatives(0);
            thermo.reaction.Derivatives cd = p.performance.getDerivatives(1);
            thermo.reaction.Derivatives td = p.performance.getDerivatives(2);

            // Columns are performance stages 0, 1 and 2, then the nozzle exit, which is null when
            // no exit state exists. Pressure is divided by 1e6, so 7,000,000 becomes 7.0.
            thermoData.put("Pressure", new Double[]{fr.p() / 1e6, cr.p() / 1e6, tr.p() / 1e6, p.nozzle_exit != null ? p.nozzle_exit.p() / 1e6 : null});
            // This value belongs only to the second column.
            thermoData.put("sigma_c", new Double[]{null, p.performance.getSigmaC(), null, null});
            thermoData.put("Temperature", new Double[]{fr.T(), cr.T(), tr.T(), p.nozzle_exit != null ? p.nozzle_exit.T() : null});
            // Energy-based values are divided by 1000, so 3,500,000 becomes 3500.0.
            thermoData.put("Entalpy", new Double[]{fr.H_spec() / 1000.0, cr.H_spec() / 1000.0, tr.H_spec() / 1000.0, p.nozzle_exit != null ? p.nozzle_exit.H_spec() / 1000.0 : null});
            thermoData.put("Entropy", new Double[]{fr.S_spec() / 1000.0, cr.S_spec() / 1000.0, tr.S_spec() / 1000.0, p.nozzle_exit != null ? p.nozzle_exit.S_spec() / 1000.0 : null});
            thermoData.put("SpecificHeatP", new Double[]{fd.Cp_spec() / 1000.0, cd.Cp_spec() / 1000.0, td.Cp_spec() / 1000.0, p.nozzle_exit != null ? p.nozzle_exit.Cp_spec() / 1000.0 : null});
            thermoData.put("SpecificHeatV", new Double[]{fd.Cv_spec() / 1000.0, cd.Cv_spec() / 1000.0, td.Cv_spec() / 1000.0, p.nozzle_exit != null ? p.nozzle_exit.Cv_spec() / 1000.0 : null});
            thermoData.put("GasConstant", new Double[]{fd.R_spec() / 1000.0, cd.R_spec() / 1000.0, td.R_spec() / 1000.0, p.nozzle_exit != null ? p.nozzle_exit.R_spec() / 1000.0 : null});
            thermoData.put("MolecularMass", new Double[]{fd.M(), cd.M(), td.M(), p.nozzle_exit != null ? p.nozzle_exit.M() : null});
            thermoData.put("IsentropicExponent", new Double[]{fd.k(), cd.k(), td.k(), p.nozzle_exit != null ? p.nozzle_exit.k() : null});
            thermoData.put("SoundVelocity", new Double[]{fd.a(), cd.a(), td.a(), p.nozzle_exit != null ? p.nozzle_exit.a() : null});
            // The third column reuses that stage's sound velocity, which matches its Mach number
            // being fixed at 1 below.
            thermoData.put("Velocity", new Double[]{0., p.performance.getWc(), td.a(), p.nozzle_exit != null ? p.nozzle_exit.w() : null});
            // The second column's Mach number is velocity over that stage's sound velocity, for
            // example 100 / 1000 = 0.1.
            thermoData.put("MachNumber", new Double[]{0., p.performance.getWc() / cd.a(), 1., p.nozzle_exit != null ? p.nozzle_exit.Mach() : null});
            thermoData.put("Density", new Double[]{fd.rho(), cd.rho(), td.rho(), p.nozzle_exit != null ? p.nozzle_exit.rho() : null});
            // The first two columns share getFcr, and the third is fixed at 1 as the reference.
            thermoData.put("AreaRatio", new Double[]{p.performance.getFcr(), p.performance.getFcr(), 1., p.nozzle_exit != null ? p.nozzle_exit.Fr() : null});
            // The third column is sound velocity times density, for example 900 * 5 = 4500. The
            // exit column uses the reciprocal of f().
            thermoData.put("MassAreaRatio", new Double[]{p.performance.getMr(), p.performance.getMr(), td.a() * td.rho(), p.nozzle_exit != null ? 1. / p.nozzle_exit.f() : null});

            // syncExec waits until the UI thread has filled the table before the calculation
            // continues.
            tabItem.getDisplay().syncExec(new Runnable() {

                public void run() {
                    tables.fillThermoTable(thermoData);
                }

            });

            // The specific table has three columns and is filled only when a nozzle exit state
            // exists.
            if (p.nozzle_exit != null) {
                specificParams.put("CharacteristicVelocity", new Double[]{null, p.performance.getBetta(), null});
                // The first column comes from the overexpanded exit state when there is one,
                // otherwise from the regular exit, and is evaluated at Constants.p0.
                specificParams.put("SpecificImpulse", new Double[]{p.nozzle_exit_overexp == null ? p.nozzle_exit.Is_H(Constants.p0) : p.nozzle_exit_overexp.Is_H(Constants.p0), p.nozzle_exit.Is(), p.nozzle_exit.Is_v()});
                specificParams.put("ThrustCoefficient", new Double[]{p.nozzle_exit_overexp == null ? p.nozzle_exit.Kp_H(Constants.p0) : p.nozzle_exit_overexp.Kp_H(Constants.p0), p.nozzle_exit.Kp(), p.nozzle_exit.Kp_v()});

                tabItem.getDisplay().syncExec(new Runnable() {

                    public void run() {
                        tables.fillSpecificTable(specificParams);
                    }

                });
            }
        } else {
            // Only the first column is filled, using the injection reaction and derivatives.
            Hashtable<String, Double[]> thermoData = new Hashtable<String, Double[]>();

            thermoData.put("Pressure", new Double[]{p.reaction_inj.p() / 1e6, null, null, null});
            thermoData.put("Temperature", new Double[]{p.reaction_inj.T(), null, null, null});
            thermoData.put("Entalpy", new Double[]{p.reaction_inj.H_spec() / 1000.0, null, null, null});
            thermoData.put("Entropy", new Double[]{p.reaction_inj.S_spec() / 1000.0, null, null, null});
            thermoData.put("SpecificHeatP", new Double[]{p.derivatives_inj.Cp_spec() / 1000.0, null, null, null});
            thermoData.put("SpecificHeatV", new Double[]{p.derivatives_inj.Cv_spec() / 1000.0, null, null, null});
            thermoData.put("GasConstant", new Double[]{p.derivatives_inj.R_spec() / 1000.0, null, null, null});
            thermoData.put("MolecularMass", new Double[]{p.derivatives_inj.M(), null, null, null});
            thermoData.put("IsentropicExponent", new Double[]{p.derivatives_inj.k(), null, null, null});
            thermoData.put("SoundVelocity", new Double[]{p.derivatives_inj.a(), null, null, null});
            thermoData.put("Velocity", new Double[]{0., null, null, null});
            thermoData.put("MachNumber", new Double[]{0., null, null, null});
            thermoData.put("Density", new Double[]{p.derivatives_inj.rho(), null, null, null});

            tabItem.getDisplay().syncExec(new Runnable() {

                public void run() {
                    tables.fillThermoTable(thermoData);
                }

            });
            // Asks the JVM to run garbage collection after this partial result.
            System.gc();
        }
        // Both branches end with these log lines, so the callback still forwards them before it is
        // removed.
        main.log.info("\n***************************************************\n");
        main.log.info("Thermodynamic calculations are finished.");

        // After removal, later log output no longer reaches these tables.
        main.log.removeCallback(callbackId);
    }
}
