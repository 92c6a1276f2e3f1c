/*
 * Wraps a java.util.Properties map with SWT file dialogs for loading it from and storing it to
 * disk. The static init must run before open, saveAs or any error message, because it sets the
 * parent shell and fallback folder that every instance shares. The last folders used in the Open
 * and Save dialogs are also static, so each dialog starts where the previous one ended. Accessors
 * tolerate a map that does not exist yet, and set or open creates it. File errors are caught and
 * shown in a modal message window.
 */
package gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class PropertiesFile {

	private static Shell shell;
	private static String workingDirectory;
	/**
	 * Each dialog prefers its own last folder, then the other dialog's, then workingDirectory.
	 */
	private static String saveAsDirectory = null;
	private static String openDirectory = null;
	private String openedFilePath = null;
	private String savedFilePath = null;
	private Properties prop = null;

	protected static void init(Shell shell, String workingDirectory) {
		PropertiesFile.shell = shell;
		PropertiesFile.workingDirectory = workingDirectory;
	}

	protected static void init(Shell shell) {
		init(shell, System.getProperty("user.home"));
	}

	public boolean isEmpty() {
		if(prop != null)
			if(prop.size() > 0) return(false);
		return(true);
	}

	public void clear() {
		if(prop != null)
			prop.clear();
	}
	
	public Set<Object> keys() { 
		return prop.keySet();
	}

	public void set(String key, String value) {
		if(prop == null)
			prop = new Properties();
		prop.put(key, value);
	}
	
	/**
	 * Returns "" both for a missing key and when nothing has been loaded or set.
	 */
	public String get(String key) {
		if(prop == null)
			return("");
		return(prop.getProperty(key, ""));
	}

	public boolean containsKey(String key) {
		if(prop == null)
			return(false);
		return(prop.containsKey(key));
	}

	public boolean open(String fileName) {
		String filePath = null;

		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterNames(new String[] {"Properties Files", "All Files (*.*)"});
		dialog.setFilterExtensions(new String[] {"*.properties", "*.*"}); //Windows wild cards
		dialog.setFilterPath(openDirectory != null ? openDirectory : saveAsDirectory != null ? saveAsDirectory : workingDirectory);
		dialog.setFileName(openedFilePath != null ? openedFilePath : fileName);
		filePath = dialog.open();
		// Stored whether or not the user picked a file.
		openDirectory = dialog.getFilterPath();

		if(filePath != null) {
			// The old map is replaced before loading, so a failed load leaves this new, possibly
			// partial map in place while openedFilePath keeps its previous value.
			prop = new Properties();
			try {
				InputStream is = new FileInputStream(filePath);
				try {
					prop.load(is);
				} finally {
					is.close();
				}
				// Only reached after a successful load, so save writes back to a file that was
				// actually read.
				openedFilePath = filePath;
			} catch(Exception e) {
				errorDialog(e.getMessage()!=null ? e.getMessage() : e.toString());
				return false;
			}
		}

		// True only when a file was chosen and loaded; cancelling returns false and keeps the
		// previous map.
		if (filePath != null) {
			return(true);
		}
		return(false);
	}

	public String getOpenedFilePath() {
		return openedFilePath;
	}

	private void _save(String fileName) {
		if(fileName != null) {
			try {
				File file = new File(fileName);

				if(file.exists()) file.delete();

				OutputStream os = new FileOutputStream(file);
				try {
					prop.store(os, null);
				} finally {
					os.close();
				}
				// Only set after a successful write; saveAs offers it as the default name next
				// time.
				savedFilePath = fileName;
			} catch(Exception e) {
				errorDialog(e.getMessage()!=null ? e.getMessage() : e.toString());
			}
		}
	}

	public void save() {
		if(openedFilePath == null) {
			// Nothing has been opened yet, so the user is asked for a target file.
			saveAs(null);
		} else {
			_save(openedFilePath);
		}
	}

	public String saveAs(String fileName) {
		String filePath = null;

		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterNames(new String[] {"Properties Files", "All Files (*.*)"});
		dialog.setFilterExtensions(new String[] {"*.properties", "*.*"}); // Windows wild cards
		dialog.setFilterPath(saveAsDirectory != null ? saveAsDirectory : openDirectory != null ? openDirectory : workingDirectory);
		// Default name order: the argument, then the last saved path, then the last opened path.
		dialog.setFileName(fileName != null ? fileName : savedFilePath == null ? openedFilePath : savedFilePath);
		filePath = dialog.open();
		saveAsDirectory = dialog.getFilterPath();

		// A cancelled dialog yields null, which _save ignores; saveAs then returns null.
		_save(filePath);
		return filePath;
	}

	protected void errorDialog(String message) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		final Shell dialog = new Shell(shell, SWT.APPLICATION_MODAL|SWT.DIALOG_TRIM);
		dialog.setLayout(gridLayout);

		final Label m = new Label(dialog, SWT.NONE);
		m.setText(message);
		m.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		ok.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				dialog.close();
			}
		});
		
		dialog.pack();
		Rectangle bounds = shell.getDisplay().getPrimaryMonitor().getBounds();
		Point size = dialog.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Centres the window on the primary monitor, e.g. width 1920 and dialog 300 give x = 810;
		// Math.max keeps the left edge on screen when the dialog is wider than the monitor.
		int x = bounds.x + Math.max(0, (bounds.width - size.x)/2);
		int y = bounds.y + Math.max(0, (bounds.height - size.y)/2);
		dialog.setBounds(x, y, size.x, size.y);
		dialog.open();
	}
	
}
