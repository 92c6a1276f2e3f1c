/*
 * Builds the SWT input tab for a thermodynamic and nozzle-flow calculation, validates what the
 * user entered, and loads and saves it through a properties file. The constructor lays out rows of
 * check boxes, radio pairs, value fields and unit combos on a four-column panel, plus two editable
 * component tables and Load, Save and Start buttons. Each radio or check-box change runs one of
 * the disable* methods, which copies the relevant selections into the shared InputData and enables
 * only the fields that apply. checkData rebuilds that InputData from the widgets and marks bad
 * fields red; Save and Start run it first, while Load fills the widgets from a file and then
 * reruns the disable* methods so enablement matches. Start runs the calculation on a worker thread
 * while the UI thread keeps dispatching events.
 */
package gui;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import thermo.input.Specie;

/**
 * Implements TableCallback so a ComponentDialog can fill a component table through fillTable;
 * sleep and wake only toggle the Start button.
 */
public class ThermodynamicInputData extends ATabItem implements TableCallback {

	/**
	 * Red and white display system colours set by initColors; checkData paints failing fields with
	 * them, and setting null restores the widget defaults. The display owns them, so this class
	 * never disposes them.
	 */
	Color errBackground;
	Color errForeground;
	private Main main;
	
	/**
	 * The panel's grid places children in creation order, so the rows appear top to bottom as
	 * pressure, components, the nozzle-flow check box, input conditions, exit conditions and
	 * frozen conditions.
	 */
	public ThermodynamicInputData(TabFolder tabFolder, Main main) {
		super();
		this.main = main;

		StringResources messages = StringResources.getStringResources();
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;

		// An outer one-column grid stacks the filling input panel above the centred button bar.
		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(layout);
		
		layout = new GridLayout();
		layout.numColumns = 4;
		
		// NO_RADIO_GROUP turns off automatic radio grouping on this panel, so the four radio pairs
		// sharing it don't deselect each other; each pair is grouped instead by
		// initRadiobuttonsGroup.
		panel = new Composite(composite, SWT.NO_RADIO_GROUP);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		controls = new Composite(composite, SWT.NONE);
		controls.setLayout(new FillLayout());
		controls.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1));
			
		addPk();
		addComponents();

		calculateNozzleFlow_b = new Button(panel, SWT.CHECK);
		calculateNozzleFlow_b.setText(messages.get("CalculateNozzleFlow"));
		// Spans all four panel columns so it fills a row by itself.
		calculateNozzleFlow_b.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 4, 1));
		calculateNozzleFlow_b.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				disableNozzleFlowCalculation();
			}
		});

		addFcr();
		addFar();
		addFrozen();
		addControls();
		
		// Runs once all dependent widgets exist, so the initial enablement follows the unchecked
		// box and the nozzle fields stay disabled until it is ticked.
		disableNozzleFlowCalculation();

		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(messages.get("InputData"));
		tabItem.setControl(composite);
		
		// The colours are only read by checkData, so setting them after the layout is built is
		// enough.
		initColors(tabFolder.getShell());

	}
	
	
	protected void initColors(Shell shell) {
		errBackground = shell.getDisplay().getSystemColor(SWT.COLOR_RED);
		errForeground = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
	}

	
	/**
	 * Builds the chamber-pressure row: label, a value field spanning two columns and a unit combo,
	 * four columns in all.
	 */
	protected void addPk() {
		StringResources messages = StringResources.getStringResources();

		Label pk_l = new Label(panel, SWT.NONE);
		pk_l.setText(messages.get("CombustionChamberPrssure") + ":");
		pk_l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		
		pk_v = new Text(panel, SWT.BORDER);
		
		pk_u = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The selected index is passed to InputData.setPk as the unit, and
		// readDataFromPropertiesFile selects the unit enum's ordinal, so this item order must
		// match that enum's order.
		pk_u.setItems(new String[] {messages.get("MPa"), messages.get("atm"), messages.get("bar"), messages.get("psia")});
		pk_u.select(0);

		pk_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		pk_u.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
	}
	
	/**
	 * Builds two panel rows: the check box spans both rows in the first column, the first row adds
	 * the mass-flow radio, value and unit, and the second the Fcr_v radio, value and a filler
	 * label.
	 */
	protected void addFcr() {
		StringResources messages = StringResources.getStringResources();

		assignInputConditions_b = new Button(panel, SWT.CHECK);
		assignInputConditions_b.setText(messages.get("InputConditions") + ":");
		assignInputConditions_b.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
		
		
		assignMFR_b = new Button(panel, SWT.RADIO);
		assignMFR_b.setText(messages.get("assignMassFlowRate") + ":");
		assignMFR_b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		assignMFR_b.setSelection(true);

		mfr_v = new Text(panel, SWT.BORDER);
		
		mfr_u = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		mfr_u.setItems(new String[] {messages.get("kg_over_s_m2")});
		mfr_u.select(0);
		

		mfr_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		mfr_u.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		
		assignFcr_b = new Button(panel, SWT.RADIO);
		assignFcr_b.setText(messages.get("assignContructionRatio") + ":");
		assignFcr_b.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));

		Fcr_v = new Text(panel, SWT.BORDER);
		
		Fcr_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// filler for the last column.
		new Label(panel, SWT.NONE);

		assignInputConditions_b.addListener(SWT.Selection, new Listener() {
			@Override 
			public void handleEvent(Event e) {
				disableInputConditionsElements();
			}
		});
		
		// radioGroupListener switches the pair and then calls whatever Listener is stored under
		// "listener"; the second button reuses the first one's listener object.
		initRadiobuttonsGroup("inputConditions", assignMFR_b, assignFcr_b);		
		assignMFR_b.setData("listener", new Listener() {
			@Override 
			public void handleEvent(Event e) {
				disableInputConditionsElements();
			}
		});
		assignFcr_b.setData("listener", assignMFR_b.getData("listener"));
		
		// Sets the initial enablement; the constructor's later disableNozzleFlowCalculation call
		// refreshes it once the nozzle-flow box exists.
		disableInputConditionsElements();
	}
		
	/**
	 * Same two-row layout as addFcr: the composition is frozen either at a pressure with units or
	 * at the unitless value in frozenFr_v. The check box enables the radios, while the value
	 * fields also need nozzle flow.
	 */
	protected void addFrozen() {
		StringResources messages = StringResources.getStringResources();
		
		frozen_b = new Button(panel, SWT.CHECK);
		frozen_b.setText(messages.get("FrozenConditions") + ":");
		frozen_b.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
		
		frozenP_b = new Button(panel, SWT.RADIO);
		frozenP_b.setText(messages.get("freezeByPressure") + ":");
		frozenP_b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		frozenP_b.setSelection(true);

		frozenP_v = new Text(panel, SWT.BORDER);
		
		frozenP_u = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		frozenP_u.setItems(new String[] {messages.get("MPa"), messages.get("atm"), messages.get("bar"), messages.get("psia")});
		frozenP_u.select(0);

		frozenP_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		frozenP_u.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		frozenFr_b = new Button(panel, SWT.RADIO);
		frozenFr_b.setText(messages.get("freezeByExpantion") + ":");
		frozenFr_b.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));

		frozenFr_v = new Text(panel, SWT.BORDER);
		
		frozenFr_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// filler for the last column.
		new Label(panel, SWT.NONE);

		frozen_b.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				disableFrozenConditionsElements();
			}
		});
		
		initRadiobuttonsGroup("frozenConditions", frozenP_b, frozenFr_b);		
		frozenP_b.setData("listener", new Listener() {
			@Override 
			public void handleEvent(Event e) {
				disableFrozenConditionsElements();
			}
		});
		frozenFr_b.setData("listener", frozenP_b.getData("listener"));

		disableFrozenConditionsElements();
	}
	
	/**
	 * Same two-row layout, but the first column is a plain label, not a check box: when nozzle
	 * flow is calculated, exit pressure or the Far_v value is always one of the two choices.
	 */
	protected void addFar() {
		StringResources messages = StringResources.getStringResources();
		
		exitConditions_l = new Label(panel, SWT.NONE);
		exitConditions_l.setText(messages.get("ExitConditions") + ":");
		exitConditions_l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));
		
		assignPa_b = new Button(panel, SWT.RADIO);
		assignPa_b.setText(messages.get("assignExitPressure") + ":");
		assignPa_b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		assignPa_b.setSelection(true);

		pa_v = new Text(panel, SWT.BORDER);
		
		pa_u = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		pa_u.setItems(new String[] {messages.get("MPa"), messages.get("atm"), messages.get("bar"), messages.get("psia")});
		pa_u.select(0);

		pa_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		pa_u.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		assignFar_b = new Button(panel, SWT.RADIO);
		assignFar_b.setText(messages.get("assignExitExpantion") + ":");
		assignFar_b.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		
		Far_v = new Text(panel, SWT.BORDER);

		Far_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// filler for the last column.
		new Label(panel, SWT.NONE);
		
		initRadiobuttonsGroup("exitConditions", assignPa_b, assignFar_b);		
		assignPa_b.setData("listener", new Listener() {
			@Override 
			public void handleEvent(Event e) {
				disableExitConditionsElements();
			}
		});
		assignFar_b.setData("listener", assignPa_b.getData("listener"));
		disableExitConditionsElements();
		
	}
	
	/**
	 * Builds three panel rows beside a label spanning them: the Km radio with its value and
	 * Km/alpha combo, the mass-fractions radio spanning two columns plus a filler, and a
	 * two-column composite holding both component tables, their Add/Delete buttons, the
	 * temperature/enthalpy radios and the two enthalpy fields.
	 */
	protected void addComponents() {
		StringResources messages = StringResources.getStringResources();
		
		Label comp_l = new Label(panel, SWT.NONE);
		comp_l.setText(messages.get("PropellantComponents") + ":");
		comp_l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 3));
		
		assignKm_b = new Button(panel, SWT.RADIO);
		assignKm_b.setText(messages.get("assignKm") + ":");
		assignKm_b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		assignKm_b.setSelection(true);

		km_v = new Text(panel, SWT.BORDER);

		km_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		km_u = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The selected index goes to InputData.setKm as its unit argument, so this combo is the
		// only place the Km or alpha choice is recorded.
		km_u.setItems(new String[] {messages.get("Km"), messages.get("alpha")});
		km_u.select(0);
		km_u.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		assignMF_b = new Button(panel, SWT.RADIO);
		assignMF_b.setText(messages.get("assignMassFractions"));
		assignMF_b.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		
		new Label(panel, SWT.NONE);
		
		Composite tables = new Composite(panel, SWT.NONE);
		GridLayout tablesGridLayout = new GridLayout();
		tablesGridLayout.numColumns = 2;
		tables.setLayout(tablesGridLayout);
		tables.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		
		table1Txt = new Label(tables, SWT.NONE);
		// assignMF_b is not yet selected here, so this starts as the oxidizer caption;
		// disableComponentsElements rewrites it whenever the propellant choice changes.
		table1Txt.setText(!assignMF_b.getSelection() ? messages.get("Oxidizer") + ":" : messages.get("Propellant") + ":");
		table2Txt = new Label(tables, SWT.NONE);
		table2Txt.setText(messages.get("Fuel") + ":");
		
		table1 = new Table(tables, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table1.setLinesVisible (true);
		table1.setHeaderVisible (true);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		// A fixed height hint keeps a table with no rows from collapsing to its header; the width
		// comes from the grab flags.
		data.heightHint = 200;
		table1.setLayoutData(data);
		
		// Column 0 holds the component name, 1 the mass fraction and 2 the temperature; checkData,
		// fillTable and readDataFromPropertiesFile all rely on these indexes.
		String[] titles = { messages.get("ComponentName"), messages.get("MassFraction"), messages.get("Temperature") };
	
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn (table1, SWT.NONE);
			column.setText(titles [i]);
		}
		table1.getColumn(1).setToolTipText(messages.get("PropellantMassFractionsExplanation"));

		for (int i = 0; i < titles.length; i++) {
			table1.getColumn (i).pack ();
		}
		
		// Stored on the table under "editor" so the shared mouse and key listeners can find the
		// right editor from event.widget.
		final TableEditor editor1 = new TableEditor(table1);
		// The editor fills the cell horizontally.
		editor1.horizontalAlignment = SWT.LEFT;
		editor1.grabHorizontal = true;
		table1.setData("editor", editor1);
		
		table1.addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent e) {
	        	// The Delete key removes all selected rows.
	        	if (e.character == SWT.DEL) 
	        		table1.remove(table1.getSelectionIndices());
	        }
		});
		
		table2 = new Table(tables, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table2.setLinesVisible (true);
		table2.setHeaderVisible (true);
		GridData data2 = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		data2.heightHint = 200;
		table2.setLayoutData(data2);
	
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn (table2, SWT.NONE);
			column.setText(titles [i]);
		}
		table2.getColumn(1).setToolTipText(messages.get("PropellantMassFractionsExplanation"));

		for (int i = 0; i < titles.length; i++) {
			table2.getColumn (i).pack ();
		}
		
		final TableEditor editor2 = new TableEditor(table2);
		// The editor fills the cell horizontally.
		editor2.horizontalAlignment = SWT.LEFT;
		editor2.grabHorizontal = true;
		table2.setData("editor", editor2);
		
		table2.addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent e) {
	        	if (e.character == SWT.DEL) 
	        		table2.remove(table2.getSelectionIndices());
	        }
		});
		
		
		// Shared by both tables: finds the row under the click and opens an in-place editor on the
		// first column from 1 onward whose bounds contain the point; column 0 is never reached, so
		// names can't be edited by clicking. A column counts as editable unless its "editable"
		// data is a value other than "true", which disableEntalpyElements sets for the temperature
		// column.
		Listener mouseDownListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				Table table = (Table)event.widget;
				
				Point pt = new Point(event.x, event.y);
				
				TableItem item = table.getItem(pt);
				if (item == null)
					return;
				
				for (int i = 1; i < table.getColumnCount(); i++) {
					Rectangle rect = item.getBounds(i);
					if (rect.contains(pt) && (table.getColumn(i).getData("editable") == null || "true".equals(table.getColumn(i).getData("editable")))) {
						int index = table.indexOf(item);
						new TabEditor(table, (TableEditor) table.getData("editor")).editColumn(index, i);
						break;
					}
				}
				
			}
		};
		
		table1.addListener(SWT.MouseDown, mouseDownListener);
		table2.addListener(SWT.MouseDown, mouseDownListener);

		// DefaultSelection (Enter or a double-click on a row) always edits the mass-fraction
		// column of the selected row.
		Listener keyListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				Table table = (Table)event.widget;
				new TabEditor(table, (TableEditor) table.getData("editor")).editColumn(table.getSelectionIndex(), 1);
			}
		};

		table1.addListener(SWT.DefaultSelection, keyListener);
		table2.addListener(SWT.DefaultSelection, keyListener);

		// Gives column 0 whatever client width columns 1 and 2 leave: a 400-pixel client area with
		// columns of 80 and 90 leaves 230 for the names. The handler returns early whenever
		// MainWindowHelper.checkResizeReentry reports true for this adapter's class.
		final ControlAdapter ctrlAdapter = new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				if (MainWindowHelper.checkResizeReentry(this.getClass()))
					return;
				Table table = (Table)event.widget;
				int width = table.getClientArea().width;
				table.getColumn(0).setWidth(width - table.getColumn(1).getWidth() - table.getColumn(2).getWidth());
			}
		};
		
		table1.addControlListener(ctrlAdapter);
		table2.addControlListener(ctrlAdapter);
		
		// Buttons under the first table: Add opens a ComponentDialog with this object as its
		// TableCallback, and Delete removes the selected rows.
		Composite propControls1 = new Composite(tables, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		propControls1.setLayout(gridLayout);
		
		Button add1 = new Button(propControls1, SWT.PUSH);
		add1.setText(messages.get("Add"));
		add1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		Button delete1 = new Button(propControls1, SWT.PUSH);
		delete1.setText(messages.get("Delete"));
		delete1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		propControls1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		
		add1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new ComponentDialog(tabItem.getParent().getShell(), table1, ThermodynamicInputData.this);
			}
		});
		delete1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				table1.remove(table1.getSelectionIndices());
			}
		});
		
		// Kept in a field so disableComponentsElements can enable or disable all of the fuel
		// table's buttons at once.
		propControls2 = new Composite(tables, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		propControls2.setLayout(gridLayout);
		
		Button add2 = new Button(propControls2, SWT.PUSH);
		add2.setText(messages.get("Add"));
		add2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		Button delete2 = new Button(propControls2, SWT.PUSH);
		delete2.setText(messages.get("Delete"));
		delete2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		propControls2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		
		add2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new ComponentDialog(tabItem.getParent().getShell(), table2, ThermodynamicInputData.this);
			}
		});
		delete2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				table2.remove(table2.getSelectionIndices());
			}
		});
		
		// The Km and mass-fraction radios form one group, and either selection runs
		// disableComponentsElements.
		initRadiobuttonsGroup("propellant", assignKm_b, assignMF_b);		
		assignKm_b.setData("listener", new Listener() {
			@Override 
			public void handleEvent(Event e) {
				disableComponentsElements();
			}
		});
		assignMF_b.setData("listener", assignKm_b.getData("listener"));
		
		// Three exclusive choices for the components' initial state: standard temperature, a
		// temperature per component from column 2, or the enthalpies in H1_v and H2_v.
		assignStdT0_b = new Button(tables, SWT.RADIO);
		assignStdT0_b.setText(messages.get("assignStdTemperature"));
		assignStdT0_b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		assignStdT0_b.setSelection(true);
		assignT0_b = new Button(tables, SWT.RADIO);
		assignT0_b.setText(messages.get("assignTemperature"));
		assignT0_b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		assignH_b = new Button(tables, SWT.RADIO);
		assignH_b.setText(messages.get("assignEntalpy") + ":");
		assignH_b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// All three share the listener that runs disableEntalpyElements, which also decides
		// whether column 2 is editable.
		initRadiobuttonsGroup("inputPropConditions", assignStdT0_b, assignT0_b, assignH_b);
		assignH_b.setData("listener", new Listener() {
			@Override 
			public void handleEvent(Event event) {
				disableEntalpyElements();
			}
		});
		assignStdT0_b.setData("listener", assignH_b.getData("listener"));
		assignT0_b.setData("listener", assignH_b.getData("listener"));
		
		Composite propControls3 = new Composite(tables, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		propControls3.setLayout(gridLayout);
		
		
		// Enthalpy field and unit combo under the first table; checkData passes the combo index to
		// setH1.
		H1_v = new Text(propControls3, SWT.BORDER);
		H1_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		H1_u = new Combo(propControls3, SWT.DROP_DOWN | SWT.READ_ONLY);
		H1_u.setItems(new String[] {messages.get("kJ_per_kg"), messages.get("J_per_mol")});
		H1_u.select(0);
		H1_u.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		propControls3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Kept in a field for the second enthalpy, which sits under the fuel table and is read
		// only when Km is assigned.
		propControls4 = new Composite(tables, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		propControls4.setLayout(gridLayout);
		
		H2_v = new Text(propControls4, SWT.BORDER);
		H2_v.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		H2_u = new Combo(propControls4, SWT.DROP_DOWN | SWT.READ_ONLY);
		H2_u.setItems(new String[] {messages.get("kJ_per_kg"), messages.get("J_per_mol")});
		H2_u.select(0);
		H2_u.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		propControls4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Filler for the fourth panel column beside the two-column tables composite.
		new Label(panel, SWT.NONE);
		
		// Sets the initial captions, enablement and the temperature column's editable flag.
		disableComponentsElements();
		disableEntalpyElements();

	}
	
	/**
	 * Builds the Load, Save and Start buttons in the FillLayout bar, which gives them equal sizes.
	 */
	protected void addControls() {
		StringResources messages = StringResources.getStringResources();

		Button load = new Button(controls, SWT.PUSH);
		load.setText(messages.get("Load"));
		
		Button save = new Button(controls, SWT.PUSH);
		save.setText(messages.get("Save"));
		
		start = new Button(controls, SWT.PUSH);
		start.setText(messages.get("StartCalculation"));
		
		load.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The widgets are refilled only when open reports success.
				if (propFile.open("input.properties")) {
					readDataFromPropertiesFile();
				}
			}
		});

		save.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing is saved unless checkData passes. The data is written into propFile
				// first, then saveAs is called, and a null file name leaves the application name
				// unchanged.
				if (writeDataToPropertiesFile()) {
					String fileName = propFile.saveAs(null);
					if (fileName != null)
						main.setAppName(fileName);
				}
			}
		});

		start.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Start proceeds only on valid input, and checkData also refills data, which the
				// worker thread then reads.
				if (checkData()) {
					// Runs on the UI thread inside BusyIndicator.showWhile. It starts the
					// calculation on a separate thread, then keeps reading and dispatching events
					// until that thread sets done or the tab is disposed, so the window stays
					// responsive while the busy cursor shows.
					Runnable longJob = new Runnable() {
						boolean done = false;
						@Override
						public void run() {
							Thread thread = new Thread(new Runnable() {
								@Override public void run() {
									main.log.resetInternalStreams();

									// Exceptions from the calculation are logged and not rethrown,
									// so done is still set and the dispatch loop is released.
									try {
										main.thermo.startCalculation(data);
									} catch (Exception e) {
										main.log.error(e.getMessage());
										e.printStackTrace();
									}

									done = true;
									// Display.wake is needed because the UI thread may be blocked
									// in sleep and would otherwise not recheck done until the next
									// event arrives.
									tabItem.getDisplay().wake();
									main.wakeAll();
								}
							});
							thread.start();
							while (!done && !tabItem.isDisposed()) {
								if (!tabItem.getDisplay().readAndDispatch())
									tabItem.getDisplay().sleep();
							}
						}
					};

					main.selectTab(1);
					
					main.sleepAll();
					
					BusyIndicator.showWhile(tabItem.getDisplay(), longJob);
				}
			}
		});

	}
	
	/**
	 * Clears the table if asked, then adds a row for each Specie in v with its name and a mass
	 * fraction of "0.0", leaving the temperature empty. Each element must be a Specie, or the cast
	 * throws. Because new rows sum to zero, checkData rejects the table until the fractions are
	 * edited; resetting the colours removes any earlier error marking.
	 */
	@Override public void fillTable(Table table, boolean removeAll, Vector v) {
		if (removeAll)
			table.removeAll();
		for (Object obj: v) {
			Specie s = (Specie)obj;
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, s.getName());
			item.setText(1, "0.0");
		} 
		table.setBackground(null);
		table.setForeground(null);
	}
		
	/**
	 * Places a borderless Text over one cell through the table's TableEditor and writes its text
	 * back into the item.
	 */
	protected class TabEditor implements Listener {

		Table table;
		TableEditor editor;

		protected TabEditor(Table table, TableEditor editor) {
			this.table = table;
			this.editor = editor;
		}

		/**
		 * Return stores the text and falls through to the Escape branch. Both then dispose the
		 * editor and set doit to false to stop the key's normal traversal, so Escape discards the
		 * edit. Losing focus also stores the text and disposes the editor. A new Text is created
		 * for each edit.
		 */
		protected void editColumn(int itemIndex, int columnIndex) {
			final TableItem item = table.getItem(itemIndex);
			final Text text = new Text(table, SWT.NONE);
			Listener textListener = new Listener() {
				@Override public void handleEvent(final Event e) {
					switch (e.type) {
					case SWT.Traverse:
						switch (e.detail) {
						case SWT.TRAVERSE_RETURN:
						  		item.setText(columnIndex, text.getText());
						  		//FALL THROUGH
						  case SWT.TRAVERSE_ESCAPE:
						    text.dispose();
						    e.doit = false;
						}
						break;
					case SWT.FocusOut:
						  item.setText(columnIndex, text.getText());
						  text.dispose();
						  break;
					}
				}
			};
			text.addListener(SWT.FocusOut, textListener);
			text.addListener(SWT.Traverse, textListener);
			editor.setEditor(text, item, columnIndex);
			// The text is filled and selected after setEditor, so typing replaces the old value.
			text.setText(item.getText(columnIndex));
			text.selectAll();
			text.setFocus();
		}

		/**
		 * Walks the rows from the top visible index and edits column 1 of the first row whose
		 * column-1 bounds contain the event point. It returns at the first row whose column-1
		 * bounds fall outside the client area.
		 */
		@Override
		public void handleEvent(Event event) {
			Rectangle clientArea = table.getClientArea();
			Point pt = new Point(event.x, event.y);
			int index = table.getTopIndex();
			while (index < table.getItemCount()) 
			{
				boolean visible = false;
				final TableItem item = table.getItem(index);
				int i =1; // column number
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) 
				{
					editColumn(index, i);
					return;
				}
				if (!visible && rect.intersects(clientArea)) 
					visible = true;
				if (!visible) 
					return;
				index++;
			}
		}
	}
	
	/**
	 * First clears every error marking, then rebuilds data: data.reset, the radio and check-box
	 * flags, then each numeric field the flags make relevant. A field that fails
	 * Double.parseDouble turns red and sets ok to false, but checking goes on so all bad fields
	 * are marked at once. Returns true only when every check passes.
	 */
	protected boolean checkData() {
		
		pk_v.setBackground(null);
		pk_v.setForeground(null);
		mfr_v.setBackground(null);
		mfr_v.setForeground(null);
		Fcr_v.setBackground(null);
		Fcr_v.setForeground(null);
		pa_v.setBackground(null);
		pa_v.setForeground(null);
		Far_v.setBackground(null);
		Far_v.setForeground(null);
		frozenP_v.setBackground(null);
		frozenP_v.setForeground(null);
		frozenFr_v.setBackground(null);
		frozenFr_v.setForeground(null);
		km_v.setBackground(null);
		km_v.setForeground(null);
		table1.setBackground(null);
		table1.setForeground(null);
		table2.setBackground(null);
		table2.setForeground(null);
		H1_v.setBackground(null);
		H1_v.setForeground(null);
		H2_v.setBackground(null);
		H2_v.setForeground(null);

		boolean ok = true;
		data.reset();
		
		data.setAssignKm(assignKm_b.getSelection());
		data.setAssignInputConditions(assignInputConditions_b.getSelection());
		data.setAssignFcr(assignFcr_b.getSelection());
		data.setAssignMFR(assignMFR_b.getSelection());
		data.setAssignPa(assignPa_b.getSelection());
		data.setAssignFar(assignFar_b.getSelection());
		data.setAssignH(assignH_b.getSelection());
		data.setAssignPropT(assignT0_b.getSelection());
		data.setFrozen(frozen_b.getSelection());
		data.setFrozenP(frozenP_b.getSelection());
		data.setFrozenFr(frozenFr_b.getSelection());
		// Always false here; the Km or alpha choice reaches data only as the unit index given to
		// setKm.
		data.setAssignAlpha(false);
		data.setCalculateNozzleFlow(calculateNozzleFlow_b.getSelection());
		
		try {
			data.setPk(Double.parseDouble(pk_v.getText()), pk_u.getSelectionIndex());
		} catch (NumberFormatException nfe) {
			pk_v.setBackground(errBackground);
			pk_v.setForeground(errForeground);
			ok = false;
		}

		// Nozzle inputs are read only when nozzle flow is calculated; with it off, only pressure,
		// Km, enthalpy and the tables are checked.
		if (data.isCalculateNozzleFlow()) {
			if (data.isAssignInputConditions()) {
				if (data.isAssignMFR()) {
					try {
						data.setMfr(Double.parseDouble(mfr_v.getText()), mfr_u.getSelectionIndex());
					} catch (NumberFormatException nfe) {
						mfr_v.setBackground(errBackground);
						mfr_v.setForeground(errForeground);
						ok = false;
					}
				} else {
					try {
						data.setFcr(Double.parseDouble(Fcr_v.getText()));
					} catch (NumberFormatException nfe) {
						Fcr_v.setBackground(errBackground);
						Fcr_v.setForeground(errForeground);
						ok = false;
					}
				}
			}


			if (data.isAssignPa()) {
				try {
					data.setPa(Double.parseDouble(pa_v.getText()), pa_u.getSelectionIndex());
				} catch (NumberFormatException nfe) {
					pa_v.setBackground(errBackground);
					pa_v.setForeground(errForeground);
					ok = false;
				}
				

				// Chamber pressure must exceed exit pressure, as getPk and getPa return them. For
				// example, pk 5 against pa 0.1 passes, while equal values mark both fields. The
				// check is skipped once any earlier check has failed, since a field that did not
				// parse leaves no value to compare.
				if (ok && data.getPk() <= data.getPa()) {
					pk_v.setBackground(errBackground);
					pk_v.setForeground(errForeground);
					pa_v.setBackground(errBackground);
					pa_v.setForeground(errForeground);
					ok = false;
				}

			} else {
				try {
					data.setFar(Double.parseDouble(Far_v.getText()));
				} catch (NumberFormatException nfe) {
					Far_v.setBackground(errBackground);
					Far_v.setForeground(errForeground);
					ok = false;
				}
				
			}
		
			if (data.isFrozen()) {
				if (data.isFrozenP()) {
					try {
						data.setPf(Double.parseDouble(frozenP_v.getText()), frozenP_u.getSelectionIndex());
					} catch (NumberFormatException nfe) {
						frozenP_v.setBackground(errBackground);
						frozenP_v.setForeground(errForeground);
						ok = false;
					}
					// A freezing pressure must lie below the chamber pressure and, when exit
					// pressure is assigned, above it. For example, with pk 5 and pa 0.1, pf 1
					// passes while 5 or 0.05 is marked.
					if (ok && data.getPk() <= data.getPf()) {
						frozenP_v.setBackground(errBackground);
						frozenP_v.setForeground(errForeground);
						ok = false;
					} else if (ok && data.isAssignPa() && data.getPf() <= data.getPa()) {
						frozenP_v.setBackground(errBackground);
						frozenP_v.setForeground(errForeground);
						ok = false;
					}
	
				} else {
					try {
						data.setFrf(Double.parseDouble(frozenFr_v.getText()));
					} catch (NumberFormatException nfe) {
						frozenFr_v.setBackground(errBackground);
						frozenFr_v.setForeground(errForeground);
						ok = false;
					}
					// The value from frozenFr_v must be greater than 1.1, and 1.1 itself is
					// rejected.
					if (ok && data.getFrf() <= 1.1) {
						frozenFr_v.setBackground(errBackground);
						frozenFr_v.setForeground(errForeground);
						ok = false;
					}
	
				}
			}
		}
		
		if (data.isAssignKm()) {
			try {
				data.setKm(Double.parseDouble(km_v.getText()), km_u.getSelectionIndex());
			} catch (NumberFormatException nfe) {
				km_v.setBackground(errBackground);
				km_v.setForeground(errForeground);
				ok = false;
			}
			
		}
		
		if (data.isAssignH()) {
			try {
				data.setH1(Double.parseDouble(H1_v.getText()), H1_u.getSelectionIndex());
			} catch (NumberFormatException nfe) {
				H1_v.setBackground(errBackground);
				H1_v.setForeground(errForeground);
				ok = false;
			}

		}

		// H2_v sits under the fuel table, so it is read only when Km is assigned and the fuel
		// table is in use.
		if (data.isAssignH() && data.isAssignKm()) {
			try {
				data.setH2(Double.parseDouble(H2_v.getText()), H2_u.getSelectionIndex());
			} catch (NumberFormatException nfe) {
				H2_v.setBackground(errBackground);
				H2_v.setForeground(errForeground);
				ok = false;
			}

		}

		
		// An empty first table is an error. Otherwise each row's name and mass fraction is added
		// to data, plus its temperature when per-component temperature is chosen. The first cell
		// that fails to parse, such as an empty temperature, marks the whole table and stops the
		// loop. Fractions must sum to 1 within 1e-6: 0.6 + 0.4 passes, while 0.6 + 0.3 = 0.9
		// fails.
		if (table1.getItemCount() != 0) {
			double sum = 0.0;
			for (TableItem item: table1.getItems()) {
				try {
					sum += Double.parseDouble(item.getText(1));
					if (!data.isAssignPropT())
						data.addOxidizer(item.getText(0), Double.parseDouble(item.getText(1)));
					else
						data.addOxidizer(item.getText(0), Double.parseDouble(item.getText(1)), Double.parseDouble(item.getText(2)));
				} catch (NumberFormatException nfe) {
					ok = false;
					table1.setBackground(errBackground);
					table1.setForeground(errForeground);
					break;
				}
			}
			if (Math.abs(sum - 1) >= 1.0e-6) {
				ok = false;
				table1.setBackground(errBackground);
				table1.setForeground(errForeground);
			}
		} else {
			table1.setBackground(errBackground);
			table1.setForeground(errForeground);
			ok = false;
		}
		
		// The fuel table is checked the same way, but only when Km is assigned; in mass-fraction
		// mode table1 alone holds the propellant.
		if (data.isAssignKm()) {
			if (table2.getItemCount() != 0) {
				double sum = 0.0;
				for (TableItem item: table2.getItems()) {
					try {
						sum += Double.parseDouble(item.getText(1));
						if (!data.isAssignPropT())
							data.addFuel(item.getText(0), Double.parseDouble(item.getText(1)));
						else
							data.addFuel(item.getText(0), Double.parseDouble(item.getText(1)), Double.parseDouble(item.getText(2)));
					} catch (NumberFormatException nfe) {
						ok = false;
						table2.setBackground(errBackground);
						table2.setForeground(errForeground);
						break;
					}
				}
				if (Math.abs(sum - 1) >= 1.0e-6) {
					ok = false;
					table2.setBackground(errBackground);
					table2.setForeground(errForeground);
				}
			} else {
				table2.setBackground(errBackground);
				table2.setForeground(errForeground);
			
				ok = false;
			}
			
		}
		
		return ok;
			
	}
	
	/**
	 * Loads propFile into data and copies each value back into the widgets. Unit enum ordinals are
	 * used directly as combo indexes, and a zero value shows as an empty field. Selections are set
	 * before the matching disable* method runs, so enablement follows the loaded state. An
	 * exception is printed and shown in propFile's error dialog, and it can leave the widgets
	 * partly filled.
	 */
	protected void readDataFromPropertiesFile() {
		int pk_ui = -1;
		int km_ui = -1;
		int pa_ui = -1;
		int pf_ui = -1;
		int mfr_ui = -1;
		int H1_ui = -1;
		int H2_ui = -1;
		
		try {
			data.readFromPropertiesFile(propFile);
			pk_ui = data.getPk_u().ordinal();
			pa_ui = data.getPa_u().ordinal();
			mfr_ui = data.getMfr_u().ordinal();
			pf_ui = data.getPf_u().ordinal();
			km_ui = data.getKm_u().ordinal();
			H1_ui = data.getH1_u().ordinal();
			H2_ui = data.getH2_u().ordinal();

			pk_v.setText(0.0 == data.getPk() ? "" : Double.toString(data.getPk(false)));
			pk_u.select(pk_ui);

			calculateNozzleFlow_b.setSelection(data.isCalculateNozzleFlow());
			
			assignInputConditions_b.setSelection(data.isAssignInputConditions());
			assignMFR_b.setSelection(data.isAssignMFR());
			// setSelection sends no Selection event, so radioGroupListener doesn't run and both
			// buttons of each pair are set explicitly.
			assignFcr_b.setSelection(!data.isAssignMFR());
			mfr_v.setText(0.0 == data.getMfr() ? "" : Double.toString(data.getMfr()));
			mfr_u.select(mfr_ui);
			Fcr_v.setText(0.0 == data.getFcr() ? "" : Double.toString(data.getFcr()));
			disableInputConditionsElements();

			assignPa_b.setSelection(data.isAssignPa());
			assignFar_b.setSelection(!data.isAssignPa());
			pa_v.setText(0.0 == data.getPa() ? "" : Double.toString(data.getPa(false)));
			pa_u.select(pa_ui);
			Far_v.setText(0.0 == data.getFar() ? "" : Double.toString(data.getFar()));
			disableExitConditionsElements();
			
			frozen_b.setSelection(data.isFrozen());
			frozenP_b.setSelection(data.isFrozenP());
			frozenFr_b.setSelection(data.isFrozenFr());
			frozenP_v.setText(0.0 == data.getPf() ? "" : Double.toString(data.getPf(false)));
			frozenP_u.select(pf_ui);
			frozenFr_v.setText(0.0 == data.getFrf() ? "" : Double.toString(data.getFrf()));
			disableFrozenConditionsElements();

			assignKm_b.setSelection(data.isAssignKm());
			assignMF_b.setSelection(!data.isAssignKm());
			km_v.setText(0.0 == data.getKm() ? "" : Double.toString(data.getKm()));
			km_u.select(km_ui);
			
			table1.removeAll();
			for (InputData.Component c: data.getOxidizer()) {
				TableItem item = new TableItem(table1, SWT.NONE);
				item.setText(0, c.getName());
				item.setText(1, Double.toString(c.getMf()));
				// A temperature is written only when positive, so components without one keep an
				// empty cell.
				if (c.getT() > 0.0)
					item.setText(2, Double.toString(c.getT()));
			}

			table2.removeAll();
			for (InputData.Component c: data.getFuel()) {
				TableItem item = new TableItem(table2, SWT.NONE);
				item.setText(0, c.getName());
				item.setText(1, Double.toString(c.getMf()));
				if (c.getT() > 0.0)
					item.setText(2, Double.toString(c.getT()));
			}
			
			// At most one of these two ends up selected. If the file sets both flags or neither,
			// the standard-temperature radio is selected below.
			assignT0_b.setSelection(data.isAssignPropT() && !data.isAssignH());
			assignH_b.setSelection(!data.isAssignPropT() && data.isAssignH());
			
			H1_v.setText(0.0 == data.getH1(data.getH1_u()) ? "" : Double.toString(data.getH1(data.getH1_u())));
			H1_u.select(H1_ui);
			// H2 is restored only when Km is assigned; otherwise H2_v keeps its previous text.
			if (data.isAssignKm()) {
				H2_v.setText(0.0 == data.getH2(data.getH2_u()) ? "" : Double.toString(data.getH2(data.getH2_u())));
				H2_u.select(H2_ui);
			}

			assignStdT0_b.setSelection(!assignT0_b.getSelection() && !assignH_b.getSelection());

			// Enablement is refreshed last; disableNozzleFlowCalculation in turn refreshes the
			// input, exit and frozen groups once more.
			disableEntalpyElements();
			disableComponentsElements();
			disableNozzleFlowCalculation();
			
			main.setAppName(propFile.getOpenedFilePath());
		} catch (Exception e) {
			System.err.println(e);
			propFile.errorDialog(e.toString());
		}
		
	}
	
	/**
	 * Validates first, so only checked data is written into propFile; returns false and writes
	 * nothing when any field is invalid.
	 */
	protected boolean writeDataToPropertiesFile() {
		if (checkData()) {
		
			data.writeToPropertiesFile(propFile);
			return true;
		
		}
		return false;
			
	}
	
	/**
	 * Stores the check box's state in data before running the three dependent group updates,
	 * because each of them reads that state.
	 */
	protected void disableNozzleFlowCalculation() {
		data.setCalculateNozzleFlow(calculateNozzleFlow_b.getSelection());

		assignInputConditions_b.setEnabled(data.isCalculateNozzleFlow());
		disableInputConditionsElements();
		
		assignPa_b.setEnabled(data.isCalculateNozzleFlow());
		assignFar_b.setEnabled(data.isCalculateNozzleFlow());
		disableExitConditionsElements();

		frozen_b.setEnabled(data.isCalculateNozzleFlow());
		disableFrozenConditionsElements();
	}

	
	/**
	 * The MFR and Fcr_v radios need both nozzle flow and the input-conditions box. The MFR fields
	 * also need MFR selected, while Fcr_v needs it unselected. Clearing the colours drops stale
	 * error marking on every change.
	 */
	protected void disableInputConditionsElements() {
		data.setAssignInputConditions(assignInputConditions_b.getSelection());

		assignMFR_b.setEnabled(data.isCalculateNozzleFlow() && data.isAssignInputConditions());
		assignFcr_b.setEnabled(data.isCalculateNozzleFlow() && data.isAssignInputConditions());

		data.setAssignMFR(assignMFR_b.getSelection());
		mfr_v.setEnabled(data.isCalculateNozzleFlow() && data.isAssignMFR() && data.isAssignInputConditions());
		mfr_u.setEnabled(data.isCalculateNozzleFlow() && data.isAssignMFR() && data.isAssignInputConditions());
		Fcr_v.setEnabled(data.isCalculateNozzleFlow() && !data.isAssignMFR() && data.isAssignInputConditions());
		
		mfr_v.setBackground(null);
		mfr_v.setForeground(null);
		Fcr_v.setBackground(null);
		Fcr_v.setForeground(null);
	}

	/**
	 * The exit-pressure fields need nozzle flow and the pressure radio, and Far_v needs nozzle
	 * flow and the other radio; the radios themselves are enabled in disableNozzleFlowCalculation.
	 */
	protected void disableExitConditionsElements() {
		data.setAssignPa(assignPa_b.getSelection());
		data.setAssignFar(assignFar_b.getSelection());

		exitConditions_l.setEnabled(data.isCalculateNozzleFlow());
		pa_v.setEnabled(data.isCalculateNozzleFlow() && data.isAssignPa());
		pa_u.setEnabled(data.isCalculateNozzleFlow() && data.isAssignPa());
		Far_v.setEnabled(data.isCalculateNozzleFlow() && data.isAssignFar());
		
		pa_v.setBackground(null);
		pa_v.setForeground(null);
		Far_v.setBackground(null);
		Far_v.setForeground(null);
	}

	/**
	 * The two radios follow only the frozen check box, while the value fields also need nozzle
	 * flow and their own radio.
	 */
	protected void disableFrozenConditionsElements() {
		data.setFrozen(frozen_b.getSelection());
		data.setFrozenP(frozenP_b.getSelection());
		data.setFrozenFr(frozenFr_b.getSelection());

		frozenP_b.setEnabled(data.isFrozen());
		frozenFr_b.setEnabled(data.isFrozen());

		frozenP_v.setEnabled(data.isCalculateNozzleFlow() && data.isFrozen() && data.isFrozenP());
		frozenP_u.setEnabled(data.isCalculateNozzleFlow() && data.isFrozen() && data.isFrozenP());
		frozenFr_v.setEnabled(data.isCalculateNozzleFlow() && data.isFrozen() && data.isFrozenFr());
		
		frozenP_v.setBackground(null);
		frozenP_v.setForeground(null);
		frozenFr_v.setBackground(null);
		frozenFr_v.setForeground(null);
	}

	/**
	 * Switches the components area between Km mode, with oxidizer and fuel tables and the Km
	 * fields, and mass-fraction mode. In mass-fraction mode table1 becomes the propellant table,
	 * the fuel label is hidden, and the fuel table, its buttons and the Km fields are disabled.
	 * pack resizes the label because its caption length changes.
	 */
	protected void disableComponentsElements() {
		data.setAssignKm(assignKm_b.getSelection());
		data.setAssignH(assignH_b.getSelection());

		StringResources messages = StringResources.getStringResources();
		table1Txt.setText(data.isAssignKm() ? messages.get("Oxidizer") + ":" : messages.get("Propellant") + ":");
		table1Txt.pack();
		table2Txt.setVisible(data.isAssignKm());

		for (Control w : propControls2.getChildren()) {
			w.setEnabled(data.isAssignKm());
		}
		
		table2.setEnabled(data.isAssignKm());
		
		km_v.setEnabled(data.isAssignKm());
		km_u.setEnabled(data.isAssignKm());
		km_v.setBackground(null);
		km_v.setForeground(null);
	
		H2_v.setEnabled(data.isAssignKm() && data.isAssignH());
		H2_u.setEnabled(data.isAssignKm() && data.isAssignH());
	}
	
	/**
	 * Also stores "true" or "false" on column 2 of both tables; the shared mouse listener reads
	 * it, so temperatures can be edited only when per-component temperature is selected.
	 */
	protected void disableEntalpyElements() {
		data.setAssignKm(assignKm_b.getSelection());
		data.setAssignH(assignH_b.getSelection());

		H1_v.setEnabled(data.isAssignH());
		H1_u.setEnabled(data.isAssignH());

		H2_v.setEnabled(data.isAssignKm() && data.isAssignH());
		H2_u.setEnabled(data.isAssignKm() && data.isAssignH());
		
		table1.getColumn(2).setData("editable", Boolean.toString(assignT0_b.getSelection()));
		table2.getColumn(2).setData("editable", Boolean.toString(assignT0_b.getSelection()));
	}
	
	/**
	 * Radio grouping for buttons carrying a "groupId". On selection, every other radio button in
	 * the same parent with an equal groupId is deselected, the clicked one is forced selected, and
	 * the Listener stored under "listener", if any, runs with the same event. Only siblings are
	 * searched, so a group's buttons must share a parent; the listener is static and shared by all
	 * instances.
	 */
	static Listener radioGroupListener = new Listener() { 
		@Override public void handleEvent(Event event) {
			Button current = (Button) event.widget;
			Object groupId = current.getData("groupId");

			Composite composite = current.getParent();
			Control[] children = composite.getChildren();
			for (int j = 0; j < children.length; j++) {
				Control child = children[j];
				if (child instanceof Button && child != current) {
					Button button = (Button) child;
					if ((button.getStyle() & SWT.RADIO) != 0) {
						if (groupId.equals(button.getData("groupId")))
							button.setSelection(false);
					}
				}
			}
			current.setSelection(true);

			Object listener;
			if ((listener = current.getData("listener")) != null && listener instanceof Listener)
				((Listener)listener).handleEvent(event);
		}
	};
	
	/**
	 * Tags each button with groupId and attaches radioGroupListener; the "listener" data may be
	 * set afterwards, since it is looked up on each event.
	 */
	protected void initRadiobuttonsGroup(Object groupId, Button... buttons) {
		for (Button b: buttons) {
			b.setData("groupId", groupId);
			b.addListener(SWT.Selection, radioGroupListener);
		}
	}

	/**
	 * syncExec runs the change on the UI thread and blocks the caller until it finishes, so sleep
	 * and wake can also be called from a non-UI thread.
	 */
	@Override
	public void sleep() {
		tabItem.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				start.setEnabled(false);
			}
		});
	}

	@Override
	public void wake() {
		tabItem.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				start.setEnabled(true);
			}
		});
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Data members - GUI formulation /////////////////////////////////////// 
	/////////////////////////////////////////////////////////////////////////
	
	private Composite panel;
	private Composite controls;	
	
	/**
	 * A single InputData shared by validation, loading, saving and the calculation; the disable*
	 * methods also write its flags as the widgets change.
	 */
	private InputData data = new InputData();
	
	private Button calculateNozzleFlow_b;

	private Button assignInputConditions_b;
	private Button assignMFR_b;
	private Button assignFcr_b;

	private Button assignPa_b;
	private Button assignFar_b;
	private Button assignKm_b;
	private Button assignMF_b;
	private Button assignStdT0_b;
	private Button assignT0_b;
	private Button assignH_b;
	private Button frozen_b;
	private Button frozenFr_b;
	private Button frozenP_b;
	
	private Text pk_v;
	private Text mfr_v;
	private Text Fcr_v;
	private Text pa_v;
	private Text Far_v;
	private Text km_v;
	private Text H1_v;
	private Text H2_v;
	private Text frozenFr_v;
	private Text frozenP_v;
	private Combo pk_u;
	private Combo mfr_u;
	private Combo pa_u;
	private Combo H1_u;
	private Combo H2_u;
	private Combo frozenP_u;
	private Combo km_u;
	private Table table1;
	private Table table2;
	private Label table1Txt;
	private Label table2Txt;
	private Label exitConditions_l;
	
	private Composite propControls2;
	private Composite propControls4;
	
	/**
	 * Tracks the opened or saved file; Load, Save and the application name all go through it.
	 */
	private PropertiesFile propFile = new PropertiesFile();

	/**
	 * The only widget that sleep and wake toggle.
	 */
	private Button start; 

}
