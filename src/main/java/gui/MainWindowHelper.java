package gui;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import thermo.input.Database;

/**
 * Helper class for creating application's main window.
 * 
 */
public class MainWindowHelper
{
  public static String appName = "Rocket Propulsion Analysis";
  public static String appVersion = "0.97";

	/**
	 * Loads standard database.
	 *
   *@param enlargement use enlargement database
	 *
	 *@throws Exception in case of database exceptions
	 */
  public static void loadThermodynamicData(boolean enlargement) throws Exception
  { Database.loadStdDatabase(enlargement); }

	/**
	 * Loads external database.
	 *
	 *@param extDatabasePath path of the thermodynamic data base
	 *
	 *@throws Exception in case of database exceptions
	 */
  public static void loadExternalThermodynamicData(String extDatabasePath) throws Exception
  { Database.getInstance().load(extDatabasePath); }	
	
	/**
	 * Initializes basic properties and resources.
	 *
	 *@param args command line arguments:<br>
   *  "language" - application's language<br>
   *  "country" - application's country<br>
   *  "useEx..." - paths of external databases, separated by the path separator<br>
   *  "useEn..." - use database's enlargement<br>
	 *
	 *@throws Exception in case of database exceptions 
	 */
	public static void init(String[] args) throws Exception
  {
    String language = null;
    String country = null;
    boolean loadEnlargement = false;
    String extDatabasePath = null;

    // Read and parse command line arguments
    if (args.length > 0)
    {
    	String[][] parsed = new String[args.length][2];
      for (int i = 0; i < args.length; ++i)
      	parsed[i] = args[i].split("=");
      for (int i = 0; i < parsed.length; ++i)
      {
        // An argument without "=value" sets nothing.
        if (parsed[i].length < 2)
          continue;
        // language and country must match exactly, while useEn and useEx match by prefix. A later
        // duplicate overrides an earlier one.
        if (parsed[i][0].equals("language"))
          language = parsed[i][1]; 
        else if (parsed[i][0].equals("country"))
          country = parsed[i][1];
        else if (parsed[i][0].startsWith("useEn"))
          loadEnlargement = parsed[i][1].equalsIgnoreCase("yes")
                             || parsed[i][1].equalsIgnoreCase("true")
                             || parsed[i][1].equals("1");
        else if (parsed[i][0].startsWith("useEx"))
          extDatabasePath = parsed[i][1];
      }
    }

    // Load databases
    if (extDatabasePath != null)
  	  for (String path : extDatabasePath.split(File.pathSeparator))
        loadExternalThermodynamicData(path);
    else
    	loadThermodynamicData(loadEnlargement);

    // Configure localization
    if (language != null && country != null)
    {
      Locale currentLocale = new Locale(language, country);
      Locale.setDefault(currentLocale);
      new StringResources("resources/Messages", currentLocale);
    }
    else
      new StringResources("resources/Messages");       
  }

  /** Creates the application's window */ 
  public static Shell createShell()
  {
    // Application window
  	final Display display = new Display();

    // Images
    InputStream smallStream = Main.class.getClassLoader().getResourceAsStream("resources/nozzle_s.gif");
    InputStream largeStream = Main.class.getClassLoader().getResourceAsStream("resources/nozzle_l.gif");
    final Image smallShellImage = new Image(display, smallStream);
    final Image largeShellImage = new Image(display, largeStream);
    IOUtils.closeQuietly(smallStream, largeStream);

    // Shell
  	final Shell shell = new Shell(display);
  	shell.setImages(new Image[] { smallShellImage, largeShellImage });
  	// The shell keeps using its images, so they go with it.
  	shell.addDisposeListener(new DisposeListener() {
  		public void widgetDisposed(DisposeEvent event)
  		{
  			smallShellImage.dispose();
  			largeShellImage.dispose();
  		}
  	});
    MainWindowHelper.setAppName(shell, null);

    // Initialize properties manager
    PropertiesFile.init(shell);

    return shell;
  }

  /**
   * Runs the application's main window.
   * 
   * @param shell main window.
   */
  public static void run(Shell shell)
  {
    // Run the application
  	final Display display = shell.getDisplay();  	
    shell.pack();
    shell.open();
    // Runs until the shell is disposed, then disposes the display and everything created on it.
    while (!shell.isDisposed())
    {
      if (!display.readAndDispatch())
        display.sleep();
    }
    display.dispose();
  }

  /**
   * Sets main window caption.
   * 
   * @param shell main window
   * @param suffix caption suffix
   */
  protected static void setAppName(Shell shell, String suffix)
  {
  	if (shell != null)
  	{
      // Format: appName + " v." + appVersion, with " - " + suffix appended only when suffix is not
      // null.
      String caption = appName + " v." + appVersion + (suffix != null ? " - " + suffix : "");
      Display.setAppName(caption);
      shell.setText(caption);
  	}
  }

  /**
   * Checks if controlResized() of the given class appears 
   * more than two times on the current call stack.
   * 
   * @param c calling class
   *
   * @return true in case of recursion
   */
  public static boolean checkResizeReentry(Class c)
  {
    // Counts only frames whose class name equals c exactly, so nested or anonymous classes of c
    // are not counted. The outer call plus one nested call is allowed; a third returns true.
    int n = 0;
    for (StackTraceElement s : Thread.currentThread().getStackTrace())
    {
      if (s.getClassName().equals(c.getName()) && "controlResized".equals(s.getMethodName()))
        ++n;
    }
    if (n > 2) return true;
    return false;
  }

}
