/*
 * Builds a tab where the user enters a relative mass flow rate, recomputes nozzle performance for
 * the throttled chamber state, and shows the results in a PerformanceTable. The constructor places
 * an input row above the table. Pressing Enter in the field or clicking the button calls start,
 * which validates the value through checkData. start then calls main.sleepAll and runs
 * startCalculation on a worker thread while the display thread keeps dispatching events under a
 * busy cursor. Results and log text reach the widgets only through syncExec. sleep and wake toggle
 * the button around runs.
 */
package gui;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import thermo.input.Constants;
import thermo.performance.Equilibrium;
import thermo.reaction.Derivatives;

import utils.Logger;

public class Throttling extends ATabItem 
{
	/**
	 * System colours from the display that mark an invalid ratio; checkData applies them and
	 * resets them with null.
	 */
	Color errBackground, errForeground;
	
	private Main main;

	PerformanceTable tables;
	
	private Composite panel;
	Text ratio_text;

	Button start;
	
	/**
	 * Last value parsed by checkData; start passes it to startCalculation only after checkData has
	 * returned true.
	 */
	double ratio;
	
	public Throttling (TabFolder tabFolder, Main main) 
	{
		StringResources messages = StringResources.getStringResources();
		
		errBackground = tabFolder.getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
		errForeground = tabFolder.getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE);  
		
		this.main = main;
		
		Composite rootPanel = new Composite(tabFolder, SWT.NONE);
		FormData data;
		
		rootPanel.setLayout(new FormLayout());

		// Input row pinned to the top with 5-pixel side margins; the table is attached below it
		// and takes the remaining height.
		panel = new Composite(rootPanel, SWT.NONE);
		data = new FormData ();
		data.top = new FormAttachment (0, 0);
		data.left = new FormAttachment (0, 5);
		data.right = new FormAttachment (100, -5);
		panel.setLayoutData (data);
		
		GridLayout gridLayout = new GridLayout();
		
		// Four columns: the header spans all four, and the label, text field, range hint and
		// button fill the next row.
		gridLayout.numColumns = 4;
		
		panel.setLayout (gridLayout);
		addThrottlingRatio();
		
		tables = new PerformanceTable (rootPanel);
		
		data = new FormData ();
		// Attaching the top to panel makes the table start directly under the input row.
		data.top = new FormAttachment (panel, 0);
		data.bottom = new FormAttachment (100, 0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100, 0);
		tables.rootPanel.setLayoutData (data);
		
		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText (messages.get("ThrottlingPerformance"));
		tabItem.setControl(rootPanel);
	}
 
	
	protected void addThrottlingRatio() 
	{
		StringResources messages = StringResources.getStringResources();
		
		Label header = new Label(panel, SWT.NONE);
		header.setText (messages.get("CalculationThrottlingPerformancePrediction"));
		header.setLayoutData (new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		
		// The bold font is a new OS resource, so the dispose listener frees it together with the
		// header label.
		Font initialFont = header.getFont();
		FontData[] fontData = initialFont.getFontData();
		for(int i = 0; i < fontData.length; i++){
			fontData[i].setStyle(SWT.BOLD);
		}
		final Font newFont = new Font(panel.getDisplay(), fontData);
		header.setFont(newFont);
		header.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent event) {
				newFont.dispose();
			}
		});
		
		Label ratio_l = new Label(panel, SWT.NONE);
		ratio_l.setText (messages.get("RelativeMassFlowRate") + ":");
		ratio_l.setLayoutData (new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		
		
		ratio_text = new Text(panel, SWT.BORDER);
		ratio_text.setLayoutData (new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label ratio_v = new Label(panel, SWT.NONE);
		ratio_v.setText (messages.get("(0.1 ... 1.5)"));
		ratio_v.setLayoutData (new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		
		
		start = new Button (panel, SWT.PUSH); 
		start.setText (messages.get("Calculate"));
		start.setLayoutData (new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		// Reflects the solved state at construction time only; wake refreshes it later.
		start.setEnabled(main.thermo.isSolved());
		
		// Enter in the ratio field starts the calculation as well
		ratio_text.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent (Event e) 
			{
				start();
            }
         });
		
		start.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				start();
			}
		});
	}
	
	
	private void start()
	{
		// Both checks are needed: checkData also colours the field, and isSolved guards the data
		// read from main.thermo.p.
		if(checkData() && main.thermo.isSolved()){
			Runnable longJob = new Runnable () {
				// Set by the worker when it finishes; the event loop below keeps running until it
				// sees this flag.
				boolean done = false;
				public void run() {
					Thread thread = new Thread(new Runnable () {
						public void run() {							
							try {
								startCalculation(
										main.thermo.p.data,
										main.thermo.p.performance, 
										main.thermo.p.nozzle_exit.Fr(),
										ratio);
							} catch (Exception e) {
								// The exception is logged rather than rethrown, so done is still
								// set and the other tabs are still woken.
								main.log.error(e.getMessage());
								e.printStackTrace();
							}
							done = true;
							// wake is needed because the display thread may be blocked in sleep
							// with no pending events and would otherwise never recheck done.
							tabItem.getDisplay().wake();
							main.wakeAll();
						}
					});
					thread.start(); 
					// This loop runs inside BusyIndicator.showWhile, so the busy cursor stays up
					// while the UI remains responsive; it also exits if the tab is disposed.
					while (!done && !tabItem.isDisposed()) {
						if (!tabItem.getDisplay().readAndDispatch())
							tabItem.getDisplay().sleep();
					}
				}
			};
			
			main.sleepAll();
			BusyIndicator.showWhile(tabItem.getDisplay(), longJob);
		}
	}
	
	
	
	public boolean checkData()
	{
		boolean ret = true;
		// Passing null restores the default colours before each check, which clears an earlier
		// error mark.
		ratio_text.setBackground(null);
		ratio_text.setForeground(null);
		
		try {
			ratio = Double.parseDouble(ratio_text.getText());
			// Bounds are inclusive: "1.5" passes, "1.6" fails, and "abc" fails through the catch.
			// In every case ratio has already been assigned when parsing succeeds.
			if(ratio < 0.1 || ratio > 1.5){
				ratio_text.setBackground(errBackground);
				ratio_text.setForeground(errForeground);
				ret = false;
			}
		} catch (NumberFormatException ex){
			ratio_text.setBackground(errBackground);
			ratio_text.setForeground(errForeground);
			ret = false;
		}
		
		return ret;
	}
	
	
	public void startCalculation(InputData data, Equilibrium chamberOptimum, double Far, double ratio) throws Exception
	{
		// Registers a logger callback that drains the internal output and error streams and
		// appends them to the table on the display thread; removeCallback at the end unregisters
		// it by this id.
		final String callbackId = main.log.addCallback(new Runnable() {
			@Override
			public void run()
			{
				// An empty stream yields null, so nothing is appended for it.
				final String outTxt = main.log.isOutputStreamEmpty() ? null : main.log.getInternalOutputStreamAsString(true);
				final String errTxt = main.log.isErrorStreamEmpty() ? null : main.log.getInternalErrorStreamAsString(true);
				tabItem.getDisplay().syncExec(new Runnable(){
					public void run()
					{
						if(outTxt != null) tables.log(outTxt);
						if(errTxt != null) tables.error(errTxt);
					}
				});
			}
		});

		// Clears the previous run's results before any new log text or data arrives.
		tabItem.getDisplay().syncExec(new Runnable(){
			public void run()
			{
				tables.clear();
			}
		});
		
		// Derives a throttled chamber equilibrium from the solved optimum and the mass flow ratio.
		thermo.performance.Throttling chamber = new thermo.performance.Throttling(chamberOptimum);
		Equilibrium performance = chamber.throttle(ratio);
		
		// The new input is forced to use the area ratio Far, which start takes from the solved
		// nozzle exit, so the throttled case keeps the same nozzle geometry.
		InputData d = new InputData (data);
		d.setAssignFar(true);
		d.setFar(Far);
		// The frozen-point pressure scales with the chamber pressure ratio: for Pf 0.1, a nominal
		// 10 MPa and a throttled 5 MPa, it becomes 0.05 in the same unit.
		if(d.isFrozen() && d.isFrozenP())
			d.setPf(d.getPf(false) * performance.getReaction(0).p() / chamberOptimum.getReaction(0).p(), d.getPf_u());

		thermo.performance.TheoreticalPerformance p = new thermo.performance.TheoreticalPerformance(d, performance);
		p.setLogger(this.main.log);
		p.solve();
		
    	// Without a nozzle exit solution, only the injection state is shown, in the first column.
    	if(p.nozzle_exit != null){
			p.nozzle_exit.printResults(Logger.LEVEL.INFO);
			
			Hashtable<String, Double[]> thermoData = new Hashtable<String, Double[]>();
			Hashtable<String, Double[]> specificParams = new Hashtable<String, Double[]>();
			
			// Reactions and derivatives 0, 1 and 2 fill the first three table columns; the nozzle
			// exit fills the fourth.
			thermo.reaction.Equilibrium fr = p.performance.getReaction(0);
			thermo.reaction.Equilibrium cr = p.performance.getReaction(1);
			thermo.reaction.Equilibrium tr = p.performance.getReaction(2);
			
			Derivatives fd = p.performance.getDerivatives(0);
			Derivatives cd = p.performance.getDerivatives(1);
			Derivatives td = p.performance.getDerivatives(2);
			
			// Pressures are divided by 1e6 and specific properties by 1e3, so 5e6 Pa is shown as
			// 5.0.
			thermoData.put("Pressure", new Double[] {fr.p()/1e6, cr.p()/1e6, tr.p()/1e6, p.nozzle_exit.p()/1e6});
			// Only the second column has a value for this row.
			thermoData.put("sigma_c", new Double[] {null, p.performance.getSigmaC(), null, null});
			thermoData.put("Temperature", new Double[] {fr.T(), cr.T(), tr.T(), p.nozzle_exit.T()});
			thermoData.put("Entalpy", new Double[] {fr.H_spec()/1e3, cr.H_spec()/1e3, tr.H_spec()/1e3, p.nozzle_exit.H_spec()/1e3});
			thermoData.put("Entropy", new Double[] {fr.S_spec()/1e3, cr.S_spec()/1e3, tr.S_spec()/1e3, p.nozzle_exit.S_spec()/1e3});
			thermoData.put("SpecificHeatP", new Double[] {fd.Cp_spec()/1e3, cd.Cp_spec()/1e3, td.Cp_spec()/1e3, p.nozzle_exit.Cp_spec()/1e3});
			thermoData.put("SpecificHeatV", new Double[] {fd.Cv_spec()/1e3, cd.Cv_spec()/1e3, td.Cv_spec()/1e3, p.nozzle_exit.Cv_spec()/1e3});
			thermoData.put("GasConstant", new Double[] {fd.R_spec()/1e3, cd.R_spec()/1e3, td.R_spec()/1e3, p.nozzle_exit.R_spec()/1e3});
			thermoData.put("MolecularMass", new Double[] {fd.M(), cd.M(), td.M(), p.nozzle_exit.M()});
			thermoData.put("IsentropicExponent", new Double[] {fd.k(), cd.k(), td.k(), p.nozzle_exit.k()});

			thermoData.put("SoundVelocity", new Double[] {fd.a(), cd.a(), td.a(), p.nozzle_exit.a()});
			// The first column has zero velocity. The third uses its sound speed as the velocity,
			// so its Mach number is fixed at 1.0.
			thermoData.put("Velocity", new Double[] {0.0, p.performance.getWc(), td.a(), p.nozzle_exit.w()});
			thermoData.put("MachNumber", new Double[] {0.0, p.performance.getWc() / cd.a(), 1.0, p.nozzle_exit.Mach()});
			thermoData.put("Density", new Double[] {fd.rho(), cd.rho(), td.rho(), p.nozzle_exit.rho()});
			
			thermoData.put("AreaRatio", new Double[] {p.performance.getFcr(), p.performance.getFcr(), 1.0, p.nozzle_exit.Fr()});
			// The third column's value is the sound speed times density; the exit column uses the
			// reciprocal of f().
			thermoData.put("MassAreaRatio", new Double[] {p.performance.getMr(), p.performance.getMr(), td.a() * td.rho(), 1/p.nozzle_exit.f()});
			
			// ambient pressure values are taken at 101325 Pa
			specificParams.put("CharacteristicVelocity", new Double[] {null, p.performance.getBetta(), null});
			// The first entry uses the overexpanded exit state when one exists, otherwise the
			// regular exit.
			specificParams.put("SpecificImpulse", 
					new Double[] {p.nozzle_exit_overexp == null ? p.nozzle_exit.Is_H(Constants.p0) : p.nozzle_exit_overexp.Is_H(Constants.p0), 
							p.nozzle_exit.Is(), p.nozzle_exit.Is_v()});
			specificParams.put("ThrustCoefficient", 
					new Double[] {p.nozzle_exit_overexp == null ? p.nozzle_exit.Kp_H(Constants.p0) : p.nozzle_exit_overexp.Kp_H(Constants.p0), 
							p.nozzle_exit.Kp(), p.nozzle_exit.Kp_v()});

			// syncExec blocks the worker until both tables are filled, so the hashtables are not
			// read after the method moves on.
			tabItem.getDisplay().syncExec(new Runnable(){
				public void run() {
					tables.fillThermoTable(thermoData);
					tables.fillSpecificTable(specificParams);
				}
			});
		} else {
			// Prints at the logger's current level, unlike the INFO level used for the nozzle exit
			// above.
			p.reaction_inj.printResults(this.main.log.getLevel());
			p.derivatives_inj.printResults(this.main.log.getLevel());
			
			Hashtable<String, Double[]> thermoData = new Hashtable<String, Double[]>();
			thermoData.put("Pressure", new Double[] {p.reaction_inj.p()/1e6, null, null, null});
			thermoData.put("Temperature", new Double[] {p.reaction_inj.T(), null, null, null});
			thermoData.put("Entalpy", new Double[] {p.reaction_inj.H_spec()/1e3, null, null, null});
			thermoData.put("Entropy", new Double[] {p.reaction_inj.S_spec()/1e3, null, null, null});
			thermoData.put("SpecificHeatP", new Double[] {p.derivatives_inj.Cp_spec()/1e3, null, null, null});
			thermoData.put("SpecificHeatV", new Double[] {p.derivatives_inj.Cv_spec()/1e3, null, null, null});
			thermoData.put("GasConstant", new Double[] {p.derivatives_inj.R_spec()/1e3, null, null, null});
			thermoData.put("MolecularMass", new Double[] {p.derivatives_inj.M(), null, null, null});
			thermoData.put("IsentropicExponent", new Double[] {p.derivatives_inj.k(), null, null, null});
			thermoData.put("SoundVelocity", new Double[] {p.derivatives_inj.a(), null, null, null});
			thermoData.put("Velocity", new Double[] {0.0, null, null, null});
			thermoData.put("MachNumber", new Double[] {0.0, null, null, null});
			thermoData.put("Density", new Double[] {p.derivatives_inj.rho(), null, null, null});
			
			tabItem.getDisplay().syncExec(new Runnable(){
				public void run() {
					tables.fillThermoTable(thermoData);
				}
			});
		}
		
		// Unregisters the log callback once the tables are filled.
		main.log.removeCallback(callbackId);
	}
	
	
	@Override
	public void sleep()
	{
		// Uses syncExec because this may be called off the display thread, and the button can only
		// be changed on it.
		tabItem.getDisplay().syncExec(new Runnable(){
			public void run()
			{
				start.setEnabled(false);
			}
		});
	}
	
	
	@Override
	public void wake()
	{
		tabItem.getDisplay().syncExec(new Runnable(){
			public void run()
			{
				// Re-reads the solved state, so the button stays disabled if no solution exists
				// yet.
				start.setEnabled(main.thermo.isSolved());
			}
		});
	}
}
