/*
 * Callback that fills an SWT table from a set of visible components.
 */
package gui;

import java.util.Vector;

import org.eclipse.swt.widgets.Table;

public interface TableCallback {

    public void fillTable(Table table, boolean showNumbers, Vector visibleComponents);
}
