/*
 * Opens the real SWT window once for the class and drives it through its widgets. Controls are
 * found by walking the widget tree in order from a caption, values are typed into Text fields and
 * Table cells, and buttons are fired by sending Selection events. The shell and the form are
 * shared static state, so the calculation test works on the window as openWindow leaves it. Input
 * errors show as a red background, which colorOf reads back.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import thermo.input.Database;
import thermo.input.Specie;

/**
 * Drives the window as a user does (under Xvfb where there is no display): the Input tab is
 * filled, Start pressed, then the Throttling tab.
 */
public class MainWindowTest {

	static Shell shell;
	static Main main;
	static TabFolder folder;

	@BeforeClass
	public static void openWindow() throws Exception {
		// With no arguments, init fills the cleared database with the standard species, as happens
		// at program start.
		Database.getInstance().clear();
		MainWindowHelper.init(new String[0]);
		shell = MainWindowHelper.createShell();
		main = new Main();
		folder = main.setContent(shell);
		shell.open();
	}

	/**
	 * The walk is depth first with each parent before its children, so list order follows the
	 * widget tree, and after() relies on that order to find the next control.
	 */
	static List<Control> controls(Control root) {
		List<Control> all = new ArrayList<Control>();
		all.add(root);
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				all.addAll(controls(child));
			}
		}
		return all;
	}

	static String text(Control c) {
		return c instanceof Button ? ((Button) c).getText() : c instanceof Label ? ((Label) c).getText() : null;
	}

	/** The first control of the type that follows the caption (a text or a control) on the tab. */
	static <T extends Control> T after(ATabItem tab, Object caption, Class<T> type) {
		// A null caption counts as already found, so the first control of the wanted type on the
		// tab is returned.
		boolean found = caption == null;
		for (Control c : controls(tab.getItem().getControl())) {
			if (found && type.isInstance(c)) {
				return type.cast(c);
			}
			// The flag is set only after the type test, so the caption control itself is never
			// returned. A caption object is matched by identity and a caption string by the text
			// of a Button or a Label.
			found |= c == caption || caption != null && caption.equals(text(c));
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + caption);
	}

	static Button button(ATabItem tab, String caption) {
		for (Control c : controls(tab.getItem().getControl())) {
			if (c instanceof Button && caption.equals(text(c))) {
				return (Button) c;
			}
		}
		throw new AssertionError("no button " + caption);
	}

	static void press(Button b) {
		// Check boxes and radio buttons are selected first, because notifyListeners only sends the
		// event and leaves the selection state, which the listener reads, unchanged.
		if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			b.setSelection(true);
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	static void addRow(Table table, String name) {
		Vector<Specie> selection = new Vector<Specie>();
		selection.add(Database.getInstance().find(name));
		// The new species ends up as the table's last row, so its fraction is written into column
		// 1 of the last item.
		main.inpData.fillTable(table, false, selection);
		table.getItem(table.getItemCount() - 1).setText(1, "1.0");
	}

	static double value(Table table, String row, int column) {
		for (TableItem item : table.getItems()) {
			if (row.equals(item.getText(0))) {
				// The cell text is trimmed so that surrounding spaces do not make parseDouble
				// fail.
				return Double.parseDouble(item.getText(column).trim());
			}
		}
		throw new AssertionError("no row " + row);
	}

	@Test
	public void tabsHaveEnglishCaptions() {
		String[] captions = {"Input data", "Theoretical performance", "Throttling", "Nozzle profiling", "About"};
		assertEquals(captions.length, folder.getItemCount());
		for (int i = 0; i < captions.length; ++i) {
			assertEquals(captions[i], folder.getItem(i).getText());
		}
	}

	@Test
	public void loxLh2CalculationThenThrottling() {
		Text pk = after(main.inpData, "Combustion chamber pressure:", Text.class);
		Button start = button(main.inpData, "Start");

		// An empty pressure is marked red and starts nothing.
		pk.setText("");
		press(start);
		assertEquals(SWT.COLOR_RED, colorOf(pk));
		// Index 0 is still the Input tab, so Start opened no result tab.
		assertEquals(0, folder.getSelectionIndex());

		pk.setText("7");
		after(main.inpData, "Mixture ratio:", Text.class).setText("5.5");
		// With a null caption this is the first table on the tab, used for the oxidizer, and the
		// fuel table is the next table after it.
		Table oxidizer = after(main.inpData, null, Table.class);
		addRow(oxidizer, "O2(L)");
		addRow(after(main.inpData, oxidizer, Table.class), "H2(L)");
		press(button(main.inpData, "Calculate nozzle flow"));
		after(main.inpData, "Exit pressure:", Text.class).setText("0.1");
		press(start);

		assertEquals(1, folder.getSelectionIndex());
		Table performance = main.thermo.tables.specificTable;
		// The tolerances are about 0.1 % of each value: 2.4 of 2340.2 and 3.8 of 3781.5.
		assertEquals(2340.2, value(performance, "Characteristic velocity", 3), 2.4);
		assertEquals(3781.5, value(performance, "Specific impulse", 3), 3.8);

		// A ratio outside 0.1 ... 1.5 is marked red; 0.7 fills the throttling tables.
		main.throttling.ratio_text.setText("2");
		press(main.throttling.start);
		assertEquals(SWT.COLOR_RED, colorOf(main.throttling.ratio_text));
		assertEquals(0, main.throttling.tables.specificTable.getItemCount());

		main.throttling.ratio_text.setText("0.7");
		press(main.throttling.start);
		double throttled = value(main.throttling.tables.thermoTable, "Pressure", 2);
		// 0.7 of the chamber pressure 7 is 4.9, and the check only asks for a value between 3 and
		// 5.25, which is 0.75 of 7.
		assertTrue(throttled > 3 && throttled < 5.25);
		assertTrue(value(main.throttling.tables.specificTable, "Specific impulse", 3) > 3000);
	}

	static int colorOf(Text t) {
		// Any background other than the system red maps to NONE, so only the error state is told
		// apart.
		return t.getBackground().equals(t.getDisplay().getSystemColor(SWT.COLOR_RED)) ? SWT.COLOR_RED : SWT.NONE;
	}
}
