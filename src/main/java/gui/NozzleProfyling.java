/*
 * Builds an empty nozzle profiling tab: a one-column root grid stacks a four-column content panel
 * that fills the space above a controls panel centered at the bottom. Both panels stay in fields
 * with no children yet, and sleep and wake do nothing.
 */
package gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class NozzleProfyling extends ATabItem
{
	private Composite panel;
	private Composite controls;
	
	public NozzleProfyling(TabFolder tabFolder, Main main)
	{
    // Application environment
    final StringResources appRes = StringResources.getStringResources();

    // Main panel on the tab folder
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    final Composite rootPanel = new Composite(tabFolder, SWT.NONE);
    rootPanel.setLayout(gridLayout);

    // Content panel
    gridLayout = new GridLayout();
    gridLayout.numColumns = 4;
    // NO_RADIO_GROUP keeps radio buttons placed in this panel from being made mutually exclusive
    // automatically.
    panel = new Composite(rootPanel, SWT.NO_RADIO_GROUP);
    panel.setLayout(gridLayout);
    panel.setLayoutData(new GridData(GridData.FILL_BOTH));

    // Controls panel
    controls = new Composite(rootPanel, SWT.NONE);
    controls.setLayout(new FillLayout());
    // Grabbing no space leaves all the extra room to the content panel.
    controls.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1));
    

    // Register tab
    tabItem = new TabItem(tabFolder, SWT.NONE);
    tabItem.setText(appRes.get("NozzleProfyling"));
    tabItem.setControl(rootPanel);
	}
	
	/** Disable nozzle profiling tab */
	@Override
	public void sleep()
	{
	}
	
	/** Enable nozzle profiling tab */
	@Override
	public void wake()
	{
	}
	
}
