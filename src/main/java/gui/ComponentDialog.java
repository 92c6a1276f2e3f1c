package gui;

import java.io.InputStream;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import thermo.input.Database;
import thermo.input.Specie;

/**
 * Dialog for seleting the product species.
 */
public class ComponentDialog
{
	protected Table targetTable; 
  protected TableCallback callback;
  /**
   * Never cleared. Each OK or double-click appends to it, and the callback receives the whole
   * vector.
   */
  protected Vector<Specie> selection = new Vector<Specie>();
  private Shell dialog = null;
	
  /**
	 * Constructor.
	 *
	 *@param shell parent
	 *@param targetTable table to fill with the selected species
	 *@param callback callback for filling target table
   */
  public ComponentDialog(Shell shell, Table targetTable, TableCallback callback)
  {
		this.targetTable = targetTable;
	  this.callback = callback;

    // Localized string resources
    final StringResources messages = StringResources.getStringResources();    

		// Images
		InputStream smallStream = this.getClass().getClassLoader().getResourceAsStream("resources/nozzle_s.gif");
		InputStream largeStream = this.getClass().getClassLoader().getResourceAsStream("resources/nozzle_l.gif");
		final Image smallShellImage = new Image(shell.getDisplay(), smallStream);
    final Image largeShellImage = new Image(shell.getDisplay(), largeStream);
    IOUtils.closeQuietly(smallStream, largeStream);
    
		// Dialog
	  dialog = new Shell(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.setText("Components");
		dialog.setImages(new Image[] { smallShellImage, largeShellImage });
		// The dialog keeps using its images, so they go with it.
		dialog.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event)
			{
				smallShellImage.dispose();
				largeShellImage.dispose();
			}
		});
  	GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    dialog.setLayout(gridLayout);
    Label header = new Label(dialog, SWT.None);
    header.setText(messages.get("ComponetSelectorHeader"));
    header.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 3, 1));

    // Table fields
    final Table table = new Table(dialog, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
    data.heightHint = 400;
    table.setLayoutData(data);
    
    String[] titles =  {messages.get("ComponentName"), messages.get("DescriptionAndRef")};
    for (int i = 0; i < titles.length; i++)
    {
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(titles[i]);
    }
    // Fill table fields 
    fillTable(table, null, true);
    for (int i = 0; i < titles.length; i++)
    	table.getColumn(i).pack();

    // Filter
    Label filter_l = new Label(dialog, SWT.None);
    filter_l.setText(messages.get("Filter")+":");
    filter_l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
    final Text filter = new Text(dialog, SWT.BORDER);
    filter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    Button filter_b = new Button(dialog, SWT.PUSH);
    filter_b.setText(messages.get("Apply"));
    filter_b.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1));

    // Full list (preceded by an empty grid cell)
    new Label(dialog, SWT.None);
    final Button all_b = new Button(dialog, SWT.CHECK);
    all_b.setText(messages.get("ShowAllProducts"));
    all_b.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
    all_b.setData(Integer.valueOf(1));

    // OK and Cancel buttons (preceded by an empty grid cell)
    new Label(dialog, SWT.None);
    Button ok_b = new Button(dialog, SWT.PUSH);
    ok_b.setText(messages.get("OK"));
    ok_b.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
    Button cancel_b = new Button(dialog, SWT.PUSH);
    cancel_b.setText(messages.get("Cancel"));
    cancel_b.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

    // Resize dialog and give the OK button the size of the Cancel button
    dialog.pack();
    // Shifts OK left by the width difference so its right edge stays put while it takes Cancel's
    // size. Example: x=200, OK width 40, Cancel width 60 gives x=180, width 60.
    ok_b.setBounds(ok_b.getBounds().x - cancel_b.getBounds().width + ok_b.getBounds().width, ok_b.getBounds().y, cancel_b.getBounds().width, cancel_b.getBounds().height);
    // The dialog is opened before its listeners are attached, and no event loop runs here. The
    // constructor returns at once, and results arrive only through the callback.
    dialog.open();
    
	  //
	  // Listeners
	  //

    // "Filter" editor listener
    filter.addListener(SWT.DefaultSelection, new Listener(){
      public void handleEvent(Event e)
      { fillTable(table, filter.getText(), !all_b.getSelection()); }
    });

    // "Apply" button listener
    filter_b.addSelectionListener(new SelectionAdapter(){
      @Override
      public void widgetSelected(SelectionEvent e)
      { fillTable(table, filter.getText(), !all_b.getSelection()); }
    });

    // "Show all" checkbox listener
    all_b.addListener(SWT.Selection, new Listener(){
      @Override
      public void handleEvent(Event e)
      { fillTable(table, filter.getText(), !all_b.getSelection()); }      
    });

    // "Cancel" button listener
    cancel_b.addSelectionListener(new SelectionAdapter(){
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        dialog.close();
        dialog.dispose();
      }
    });

    // "OK" button listener
    ok_b.addSelectionListener(new SelectionAdapter(){
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        fillSelections(table);
        dialog.close();
        dialog.dispose();
      }
    });

    // Double clic on table listener
    table.addListener(SWT.DefaultSelection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // Double-click or Enter on the table behaves like OK.
        fillSelections(table);
        dialog.close();
        dialog.dispose();
      }
    });
  }
	
  /**
	 * Cleanup dialog.
   */
	public void dispose()
	{
		dialog.dispose();
	}

	/**
	 * Fills table with species.
	 *
	 *@param table table to fill
	 *@param filter filter value
	 *@param reactantOnly show only reactant-only species if TRUE
	 */
  private void fillTable(Table table, String filter, boolean reactantOnly)
  {
    // Clean table
    table.removeAll();

      // Fill table fields 
    for (Specie s : Database.getInstance().getList())
    {
      // If requested, show reactant-only species only
      if (reactantOnly && !s.isReactantOnly())
        continue;
      
      // Ignore ions
      if (s.getName().endsWith("+") || s.getName().endsWith("-"))
        continue;

      // Apply filter
      if (filter != null && !"".equals(filter) && !s.getName().startsWith(filter) && !s.getDescr().startsWith(filter))
        continue;
      
      // Column 0 must hold the exact name, because fillSelections looks species up by it.
      final TableItem item = new TableItem(table, SWT.NONE);
      item.setText(0, s.getName());
      item.setText(1, s.getDescr());
    }    
  }

  /**
	 * Fills target table with the selected species.
	 *
	 *@param table dialog table
	 */
  private void fillSelections(Table table)
  {
  	for (TableItem item : table.getSelection())
  	{
  		// Add a copy of the database specie
      final Specie s = Database.getInstance().find(item.getText(0));
      // Names not found in the database are skipped silently.
      if (s != null)
        selection.add(new Specie(s));  			
  	}
		// Called even when nothing is selected.
		callback.fillTable(targetTable, false, selection);	
  }
}
