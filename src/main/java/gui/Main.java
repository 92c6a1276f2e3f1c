package gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

import utils.Logger;

/**
 * The application's main window.
 * 
 */
public class Main
{
  /** The main window */
  private Shell shell = null;

  /** Thermodynamic input data controller */
  protected ThermodynamicInputData inpData = null;
  /** Theoretical performance controller */
  protected TheoreticalPerformance thermo = null;
  /** Throttling data controller */
  protected Throttling throttling = null;
  /** Nozzle profiling controller */
  protected NozzleProfyling nozzleProfyling = null;
	/** About window */
	protected About about = null;	

  /** Tab collection */
	protected ATabItem[] items;

  /** Logger to be used in tabs */
	protected Logger log = new Logger();

  /** Main window */
  protected void showMainWindow()
  {
    // Create window
    shell = MainWindowHelper.createShell();

    // Set window's content
    final TabFolder folder = setContent(shell); 
    // The folder is not managed by a layout, so it is sized to the client area on every resize.
    shell.addListener(SWT.Resize, new Listener()
    {
      public void handleEvent(Event e)
      {
        final Rectangle rect = shell.getClientArea();
        folder.setSize(rect.width, rect.height);
      }
    });  

    // Adjust window positions
    shell.pack();
    Rectangle avialableBounds  = shell.getDisplay().getPrimaryMonitor().getBounds();
    Point preferredSize = folder.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    
    // On large screens leave some horizonal space around window bounds
	  preferredSize.x = Math.min(preferredSize.x, (3 * avialableBounds.width / 4));
    
	  // Centres on the primary monitor. Math.max keeps the origin on the monitor when the
	  // preferred size is larger; for example, (1920 - 1440) / 2 = 240.
	  final int x = avialableBounds.x + Math.max(0, (avialableBounds.width  - preferredSize.x)/2);
	  final int y = avialableBounds.y + Math.max(0, (avialableBounds.height - preferredSize.y)/2);
	  shell.setBounds(x, y, preferredSize.x, preferredSize.y);

    // Open the window
    MainWindowHelper.run(shell);
  }
  
  /**
   * Creates main window's content.
   * 
   * @param mainWindow parent
   */
  protected TabFolder setContent(Composite mainWindow)
  {
  	// Logging setup
  	log.setLevel(Logger.LEVEL.INFO);
  	// Configured before any tab is created; the tabs receive this window and can use log.
  	log.setInternalStreams();
  	 
    // Main window's content as tab pages
    final TabFolder folder = new TabFolder(mainWindow, SWT.None);

    // Input data controller
    inpData = new ThermodynamicInputData(folder, this);

    // Theoretical performance controller
    thermo = new TheoreticalPerformance(folder, this);

    // Throttling controller
    throttling = new Throttling(folder, this);

    // Nozzle profiling controller
    nozzleProfyling = new NozzleProfyling(folder, this);

		// About
		about = new About(folder, this);

    // Tab collection
    items = new ATabItem[] { inpData, thermo, throttling, nozzleProfyling, about };
    
    return folder;
  }
  
  /**
   * Sets main window caption.
   * 
   * @param suffix caption suffix
   */
  protected void setAppName(String suffix)
  { MainWindowHelper.setAppName(shell, suffix); }

  /**
	 * Select the tab.
	 *
	 *@param n selected tab's number
	 */
  public void selectTab(int n)
  { items[n].select(); }

  /**
	 * Switch the tab into the "sleep" mode.
	 *
	 *@param n tab's number
	 */
  public void sleep(int n) {items[n].sleep(); }

  /**
	 * Wake up the tab.
	 *
	 *@param n tab's number
	 */
	public void wake(int n) {items[n].wake(); }

  /**
	 * Switch tabs into the "sleep" mode.
	 */
	public void sleepAll()
	{
		// items is null until setContent has run.
		for (ATabItem item : items)
			item.sleep();
	}

  /**
	 * Wake up tabs.
	 */
	public void wakeAll()
	{
		for (ATabItem item : items)
			item.wake();
	}

	/**
	 * Start the application.
	 *
	 *@param args command line arguments:<br>
   *  "language" - application's language<br>
   *  "country" - application's country<br>
   *  "useEx..." - paths of external databases<br>
   *  "useEn..." - use database's enlargement<br>
	 */
  public static void main(String[] args) throws Exception
  {
		// Initialize
		MainWindowHelper.init(args);

		// Main window
    (new Main()).showMainWindow();
  }
	
}
