package gui;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Panel with two tables: one for STATE PARAMETERS at each node,
 * other to display SPECIFIC ROCKET ENGINE PARAMETERS such as
 * characteristic velocity, specific impulse, thrust coefficient
 */
public class PerformanceTable {
	
	/** panel that contents all other panels and widgets */
	protected Composite rootPanel;
	
	/** panel that contents ThermoTable */
	protected Composite thermoPanel;
	
	/** panel that contents SpecificTable */
	protected Composite specificDataPanel;
	
	/** panel that contains log widget */
	protected Composite controls;

	/** TABLE to show STATE PARAMETERS at each node */
	protected Table thermoTable;
	
	/** TABLE to display SPECIFIC ROCKET ENGINE PARAMETERS */
	protected Table specificTable;
	
	/** log text field */
	protected Text logText;

	/** font for PerformanceTables */
	protected Font dataFont = null;
	
	/** system clipboard */
	protected Clipboard cb = null;

	/**
	 * Class constructor.
	 * @param root parent widget 
	 */
	public PerformanceTable(Composite root) {

		//
		// Init clipboard
		//
		
		cb = new Clipboard(root.getDisplay());
		
		//
		// Build layout
		//
		
		// root layout: Thermodinamics panel and Log panel is divided with sash
		rootPanel = new Composite(root, SWT.NONE);
		rootPanel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cb.dispose();
			}
		});
		// The sash splits rootPanel. The tables panel sits above it and the log panel below, and
		// both are attached to the sash so they follow it when it moves.
		rootPanel.setLayout(new FormLayout());
		
		// Sash
		final Sash sash = new Sash(rootPanel, SWT.HORIZONTAL);
		FormData data = new FormData();
		// The sash starts at 60% of the panel height. The drag listener later replaces this with
		// an absolute pixel offset.
		data.top = new FormAttachment(60, 0);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		sash.setLayoutData(data);
		sash.setBackground(root.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		
		// Thermodinamics panel
		Composite topPanel = new Composite(rootPanel, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(sash, 0);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		topPanel.setLayoutData(data);
		
		// Log panel
		controls = new Composite(rootPanel, SWT.NONE);
		data = new FormData();
		data.top = new FormAttachment(sash, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 5);
		data.right = new FormAttachment(100, -5);
		controls.setLayoutData(data);

		topPanel.setLayout(new FormLayout());

		// Thremodinamics parameters panel
		thermoPanel = new Composite(topPanel, SWT.NO_RADIO_GROUP);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The thermodynamics table takes the upper 60% of topPanel, and the specific table fills
		// the rest.
		data.bottom = new FormAttachment(60, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		thermoPanel.setLayoutData(data);

		// Specific data panel
		specificDataPanel = new Composite(topPanel, SWT.NONE);
		data = new FormData();
		// Attached to the bottom edge of thermoPanel with a 5 pixel gap.
		data.top = new FormAttachment(thermoPanel, 5);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		specificDataPanel.setLayoutData(data);

		// fill panels with data structures that represent thermodynamics parameters
		addThremodinamicsResults();
		addSpecificData();
		addLog();
		
		// Attach sash dragged listener
		sash.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				((FormData)sash.getLayoutData()).top = new FormAttachment(0, event.y);
				sash.getParent().layout();
			}
		});
	}

	/**
	 * Creates data structures to store thermodynamics parameters
	 */
	protected void addThremodinamicsResults() {
		
		StringResources messages = StringResources.getStringResources();

		// initialize gridlayout
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		thermoPanel.setLayout(gridLayout);

		// ThermoTable caption
		Label l = new Label(thermoPanel, SWT.NONE);
		l.setText(messages.get("ThermodynamicCalculationResults"));
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		// make the caption of ThermoTable be bold
		Font initialFont = l.getFont();
		FontData[] fontData = initialFont.getFontData();
		for(int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
		}
		// Fonts created here must be disposed by this code, so the label's dispose listener frees
		// this one along with the label.
		final Font newFont = new Font(thermoPanel.getDisplay(), fontData);
		l.setFont(newFont);
		l.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				newFont.dispose();
			}
		});

		// ThermoTable
		thermoTable = new Table(thermoPanel, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		thermoTable.setLinesVisible(true);
		thermoTable.setHeaderVisible(true);
		
		// dataFont is shared by the value cells of both tables. It is created only once and is
		// disposed when thermoTable is disposed.
		if (dataFont == null) {
			initialFont = thermoTable.getFont();
			fontData = initialFont.getFontData();
			for(int i = 0; i < fontData.length; i++) {
				fontData[i].setName("Courier New");
			}
			dataFont = new Font(thermoPanel.getDisplay(), fontData);
			thermoTable.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					dataFont.dispose();
				}
			});
			
		} // if (dataFont == null)

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		data.heightHint = 100;
		thermoTable.setLayoutData(data);

		// string titles for table columns
		final String[] titles = new String[7];
		// There are seven columns: name, symbol, four node values and units. fillTable relies on
		// this order and writes values to columns 2 to 5 and units to column 6.
		titles[0] = messages.get("Parameter");
		// The spaces give the symbol column a small header width after pack, and the tooltip names
		// it.
		titles[1] = "    ";
		titles[2] = messages.get("CombustionChamber");
		titles[3] = messages.get("NozzleInlet");
		titles[4] = messages.get("Throat");
		titles[5] = messages.get("NozzleExit");
		titles[6] = messages.get("Units") + "  ";
		
		// string hints for table columns
		final String[] cTips = new String[7];
		cTips[0] = "";
		cTips[1] = messages.get("Symbol");
		cTips[2] = messages.get("CombustionChamber");
		cTips[3] = messages.get("NozzleInlet");
		cTips[4] = messages.get("Throat");
		cTips[5] = messages.get("NozzleExit");
		cTips[6] = "";
		
		// create table columns
		for(int i=0; i < titles.length; i++) {
			TableColumn column = new TableColumn(thermoTable, SWT.NONE);
			column.setText(titles[i]);
			column.setToolTipText(cTips[i]);
			// Only the value columns, from index 2 up to the one before units, are right-aligned.
			if(i>1 && i<titles.length-1) column.setAlignment(SWT.RIGHT);
		}

		for(int i=0; i<titles.length; i++) {
			thermoTable.getColumn(i).pack();
		}
		thermoTable.pack();
		// After pack, the name column is widened to three times its packed width.
		thermoTable.getColumn(0).setWidth(thermoTable.getColumn(0).getWidth()*3);
		thermoTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Returns early when MainWindowHelper.checkResizeReentry reports a reentry for
				// this listener class.
				if(MainWindowHelper.checkResizeReentry(this.getClass())) return;
				// The four value columns share the width left after the name, symbol and units
				// columns. For example, a client width of 800 minus 240, 40 and 60 leaves 460, so
				// each value column gets 115. Integer division drops any remainder.
				int areaWidth = thermoTable.getClientArea().width;
				for(int i=2; i<titles.length-1; i++) {
					thermoTable.getColumn(i).setWidth(
							(areaWidth - thermoTable.getColumn(0).getWidth() - thermoTable.getColumn(1).getWidth() - thermoTable.getColumn(titles.length-1).getWidth())/(titles.length-3));
				}
			}
		});

		// Create popup menu
		Menu menu = new Menu(rootPanel.getShell(), SWT.POP_UP);

		// Create menu item copy selected
		MenuItem copySelected = new MenuItem(menu, SWT.PUSH);
		copySelected.setText(messages.get("CopySelected"));
		copySelected.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				copySelectedRowsToClipboard(thermoTable);
			}
		});
		
		// Create menu item copy all
		MenuItem copyAll = new MenuItem(menu, SWT.PUSH);
		copyAll.setText(messages.get("CopyAll"));
		copyAll.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				copyAllRowsToClipboard(thermoTable);
			}
		});

		thermoTable.setMenu(menu);
}

	/**
	 * Creates data structures to store specific engine data
	 */
	protected void addSpecificData() {

		StringResources messages = StringResources.getStringResources();

		// initialize gridlayout
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		specificDataPanel.setLayout(gridLayout);
		
		// Specific characteristics caption
		Label l = new Label(specificDataPanel, SWT.NONE);
		l.setText(messages.get("SpecificCharacteristics"));
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		// make the caption of SpecificTable be bold
		Font initialFont = l.getFont();
		FontData[] fontData = initialFont.getFontData();
		for(int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
		}
		final Font newFont = new Font(specificDataPanel.getDisplay(), fontData);
		l.setFont(newFont);
		l.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				newFont.dispose();
			}
		});

		// SpecificTable
		specificTable = new Table(specificDataPanel, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		specificTable.setLinesVisible(true);
		specificTable.setHeaderVisible(true);
		
		// Runs only if this method is called before addThremodinamicsResults. Otherwise the
		// existing dataFont is reused.
		if (dataFont == null) {
			initialFont = specificTable.getFont();
			fontData = initialFont.getFontData();
			for(int i = 0; i < fontData.length; i++) {
				fontData[i].setName("Courier New");
			}
			dataFont = new Font(specificTable.getDisplay(), fontData);
			specificTable.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					dataFont.dispose();
				}
			});
		} // if (dataFont == null)
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		data.heightHint = 70;
		specificTable.setLayoutData(data);

		// string titles for table columns
		final String[] titles = new String[] {
				messages.get("Parameter"), "    ", messages.get("SeaLevel"), messages.get("Opt"), messages.get("Vacuum"), messages.get("Units") + "  "};
		
		// string hints for table columns
		final String[] cTips = new String[] {
				"", messages.get("Symbol"), messages.get("SeaLevel"), messages.get("Opt"), messages.get("Vacuum"), ""};
		
		// create table columns
		for(int i=0; i<titles.length; i++) {
			// There are six columns: name, symbol, sea level, opt, vacuum and units. fillTable
			// writes values to columns 2 to 4 and units to column 5.
			TableColumn column = new TableColumn(specificTable, SWT.NONE);
			column.setText(titles[i]);
			column.setToolTipText(cTips[i]);
			if(i>1 && i<titles.length-1) column.setAlignment(SWT.RIGHT);
		}
		for(int i=0; i<titles.length; i++) {
			specificTable.getColumn(i).pack();
		}
		specificTable.pack();
		specificTable.getColumn(0).setWidth(specificTable.getColumn(0).getWidth()*3);
		specificTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if(MainWindowHelper.checkResizeReentry(this.getClass())) return;
				// The divisor titles.length-3 is 3 here, one share for each value column.
				int areaWidth = specificTable.getClientArea().width;
				for(int i=2; i<titles.length-1; i++) {
					specificTable.getColumn(i).setWidth(
							(areaWidth - specificTable.getColumn(0).getWidth() - specificTable.getColumn(1).getWidth() - specificTable.getColumn(titles.length-1).getWidth())/(titles.length-3));
				}
			};
		});
		
		// Create popup menu
		Menu menu = new Menu(rootPanel.getShell(), SWT.POP_UP);

		// Create menu item copy selected
		MenuItem copySelected = new MenuItem(menu, SWT.PUSH);
		copySelected.setText(messages.get("CopySelected"));
		copySelected.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				copySelectedRowsToClipboard(specificTable);
			}
		});

		// Create menu item copy all
		MenuItem copyAll = new MenuItem(menu, SWT.PUSH);
		copyAll.setText(messages.get("CopyAll"));
		copyAll.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				copyAllRowsToClipboard(specificTable);
			}
		});

		specificTable.setMenu(menu);
	}

	/**
	 * Creates Log widget
	 */
	protected void addLog() {

		StringResources messages = StringResources.getStringResources();

		// initialize gridlayout
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		controls.setLayout(gridLayout);
		
		// Log caption
		Label l = new Label(controls, SWT.NONE);
		l.setText(messages.get("Log"));
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		// make the caption of log be bold
		Font initialFont = l.getFont();
		FontData[] fontData = initialFont.getFontData();
		for(int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
		}
		final Font newFont = new Font(thermoPanel.getDisplay(), fontData);
		l.setFont(newFont);
		l.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				newFont.dispose();
			}
		});

		// Log
		logText = new Text(controls, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY);
		initialFont = logText.getFont();
		fontData = initialFont.getFontData();
		for(int i = 0; i < fontData.length; i++) {
			fontData[i].setName("Courier New");
		}
		// Each font created for the log has its own dispose listener on the widget that uses it.
		final Font newFont2 = new Font(thermoPanel.getDisplay(), fontData);
		logText.setFont(newFont2);
		logText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				newFont2.dispose();
			}
		});

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		data.heightHint = 100;
		logText.setLayoutData(data);
	}
	
	/**
	 * Method to fill table with parameters and data
	 */
	private void fillTable(Table table, int dataWidth, String[][] parameters, Hashtable<String, Double[]> data) {
		
		StringResources messages = StringResources.getStringResources();

		// rebuild all rows from scratch
		table.removeAll();
		// Each parameters row is {message key, symbol key, units key, format}. The first key also
		// looks up the row's values in data.
		for(int i=0; i<parameters.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, messages.get(parameters[i][0]));
			item.setText(1, messages.get(parameters[i][1]));
			// Units go in the column right after the dataWidth value columns.
			item.setText(dataWidth+2, messages.get(parameters[i][2]) );
			// Rows with no entry in data keep only their name, symbol and units.
			if(data!=null && data.containsKey(parameters[i][0])) {
				Double pData[] = data.get(parameters[i][0]);
				// pData must hold at least dataWidth entries. pData[j] goes to column 2+j, and a
				// null entry leaves that cell empty. For example, "%10.4f" formats 0.1 as "
				// 0.1000".
				for(int j=0; j<dataWidth; j++) {
					if(pData[j]!=null) {
						item.setText(2+j, String.format(parameters[i][3], pData[j]));
						// Only value cells that were filled get dataFont.
						item.setFont(2+j, dataFont);
					}
				}
			}
		}
	}
	
	/**
	 * Fills thermodynamics table with data parameters
	 * @param data intermediate hash
	 */
	public void fillThermoTable(Hashtable<String, Double[]> data) {
		String[][] parameters = {
				// Parameter_code, symbol, meas. units, format
				{"Pressure", "p", "MPa", "%10.4f"},
				{"sigma_c", "\u03c3", "", "%10.4f"},
				{"Temperature", "T", "K", "%10.4f"},
				{"Entalpy", "H", "kJ_per_kg", "%10.4f"},
				{"Entropy", "S", "kJ_per_kg_K", "%10.4f"},
				{"SpecificHeatP", "Cp", "kJ_per_kg_K", "%10.4f"},
				{"SpecificHeatV", "Cv", "kJ_per_kg_K", "%10.4f"},
				{"GasConstant", "R", "kJ_per_kg_K", "%10.4f"},
				{"MolecularMass", "m", "", "%10.4f"},
				{"IsentropicExponent", "k", "", "%10.4f"},
				{"Density", "rho", "kg_over_m3", "%10.4f"},
				{"SoundVelocity", "a", "m_over_s", "%10.4f"},
				{"Velocity", "w", "m_over_s", "%10.4f"},
				{"MachNumber", "M", "", "%10.4f"},
				{"AreaRatio", "Ar", "", "%10.4f"},
				{"MassAreaRatio", "mr", "kg_over_s_m2", "%10.4f"}
		};
		// 4 matches the thermodynamics table's value columns, from combustion chamber to nozzle
		// exit.
		fillTable(thermoTable,4,parameters,data);
	}
	
	/**
	 * Fills specific table with data parameters
	 * @param data intermediate hash
	 */
	public void fillSpecificTable(Hashtable<String, Double[]> data) {
		String[][] parameters = {
				// Parameter_code, symbol, meas. units, format
				{"CharacteristicVelocity", "c_star", "m_over_s", "%7.2f"},
				{"SpecificImpulse", "Is", "m_over_s", "%7.2f"},
				{"ThrustCoefficient", "Kt", "", "%7.2f"},
		};
		
		// 3 matches the specific table's value columns: sea level, opt and vacuum.
		fillTable(specificTable,3,parameters,data);
	}
	
	/**
	 * Copy selected rows to clipboard
	 * @param table table to copy
	 */
	protected void copySelectedRowsToClipboard(Table table) {
		copyRowsToClipboard(table.getColumns(),table.getSelection());
	}

	/**
	 * Copy all rows to clipboard
	 * @param table table to copy
	 */
	protected void copyAllRowsToClipboard(Table table) {
		copyRowsToClipboard(table.getColumns(),table.getItems());
	}
	
	/**
	 * Copy rows to clipboard
	 * @param cols table columns
	 * @param rows table rows
	 */
	protected synchronized void copyRowsToClipboard(TableColumn[] cols, TableItem[] rows) {
		// The output is tab-separated: a header row, then each row after a CRLF. Every cell,
		// including the last, is followed by a tab, and no final line break is added. An empty
		// rows array copies only the header.
		StringBuilder sb = new StringBuilder();
		for(int c=0; c<cols.length; c++) {
			sb.append(cols[c].getText().trim()).append("\t");
		}
		for(TableItem row : rows) {
			sb.append("\r\n");
			for(int c=0; c<cols.length; c++) {
				sb.append(row.getText(c).trim()).append("\t");
			}
		}
		Object[] data = new Object[] {sb.toString()};
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// TextTransfer puts the string on the clipboard as plain text.
		cb.setContents(data, types);
	}
	
	/**
	 * Remove all data from tables
	 */
	public void clear() {
		// Columns and headers stay; only rows and log text are removed.
		thermoTable.removeAll();
		specificTable.removeAll();
		logText.setText("");
	}
	
	/**
	 * Append message to log
	 * @param s message
	 */
	public void log(String s) {
		// A null message is ignored. No line break is added, so callers include their own.
		if(s != null) logText.append(s);
	}
	
	/**
	 * Log ERROR
	 * @param s string to log
	 */
	public void error(String s){
		if(s != null) logText.append("ERROR: " + s);
	}

}
