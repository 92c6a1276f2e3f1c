package gui;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * "About" tab.
 *
 *
 */
public class About extends ATabItem
{
  /**
	 * Creates a tab.
	 * Initialize tab's controls and adds required listeners
	 *
	 *@param tabFolder tab's parent
	 *@param main reference to the main application window
	 */
  public About(final TabFolder tabFolder, Main main)
  {
    final StringResources messages = StringResources.getStringResources();

    // Create tab
    final Composite rootPanel = new Composite(tabFolder, SWT.NONE);
    rootPanel.setLayout(new FormLayout());

    // Add picture
    final Canvas canvas = new Canvas(rootPanel, SWT.NONE);
    // Starting size only; the first paint replaces it with the client width and the image height.
    canvas.setBounds(new Rectangle(0, 0, 60, 800));
    canvas.setBackground(rootPanel.getDisplay().getSystemColor(SWT.COLOR_BLACK));
    canvas.addPaintListener(new PaintListener() {
		public void paintControl(PaintEvent e)
		{
      // The image is loaded anew on each paint and disposed right after drawing, so no image lives
      // between paints; it is drawn at its own size from the origin.
      InputStream stream = this.getClass().getClassLoader().getResourceAsStream("resources/bar.jpg");
      final Image image = new Image(rootPanel.getDisplay(), stream);
      IOUtils.closeQuietly(stream);
		  // Stretching the canvas to the panel width and image height moves the labels attached
		  // below it along with the picture.
		  canvas.setBounds(new Rectangle(0, 0, rootPanel.getClientArea().width, image.getImageData().height));
      e.gc.drawImage(image, 0, 0, image.getImageData().width, image.getImageData().height, 0, 0, image.getImageData().width, image.getImageData().height);
		  image.dispose();
	  }		
	});

	// Product name
	final Label appName = new Label(rootPanel, SWT.NONE);
	appName.setText(MainWindowHelper.appName);
	FormData data = new FormData();
	// Each label's top is attached to the control above it with a pixel gap, and every left edge
	// sits 40 pixels in.
	data.top = new FormAttachment(canvas, 20);
	data.left = new FormAttachment(0, 40);
	appName.setLayoutData(data);
	
  // The label's current font data is changed to bold, 14 point, and then built into a new font.
  Font initialFont = appName.getFont();
  FontData fontData[] = initialFont.getFontData();
  for (int i = 0; i < fontData.length; ++i)
  {
    fontData[i].setStyle(SWT.BOLD);
    fontData[i].setHeight(14);
  }
	final Font newFont = new Font(rootPanel.getDisplay(), fontData);
	appName.setFont(newFont);
	final Color color = new Color(rootPanel.getDisplay(), 0, 44, 99);
	appName.setForeground(color);
	// The font and color are created here, so they must be disposed by hand; tying that to the
	// label's disposal frees them together with the tab.
	appName.addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent event)
		{
			newFont.dispose();
			color.dispose();			
		}	
	});

	// Product version
	Label appVersion = new Label(rootPanel, SWT.NONE);
	appVersion.setText("Version " + MainWindowHelper.appVersion);
	data = new FormData();
	data.top = new FormAttachment(appName, 10);
	data.left = new FormAttachment(0, 40);
	appVersion.setLayoutData(data);
	
	// Copyright
	Label copyright = new Label(rootPanel, SWT.NONE);
	copyright.setText("© Copyright 2009 Jane Roe");
	data = new FormData();
	data.top = new FormAttachment(appVersion, 10);
	data.left = new FormAttachment(0, 40);
	copyright.setLayoutData(data);

	// URL
	Link link = new Link(rootPanel, SWT.NONE);
	link.setText("Visit <A href=\"http://www.rpa-software.example/resources/software/RPA_en.htm\">http://www.rpa-software.example</A>");
	data = new FormData();
	data.top = new FormAttachment(copyright, 10);
	data.left = new FormAttachment(0, 40);
	link.setLayoutData(data);
	link.addListener(SWT.Selection,
	  new Listener()
	  {
		  @Override
		  public void handleEvent(Event event)
		  {
			  try
			  {
				  // For a Link, event.text holds the clicked anchor's href; it goes first to the
				  // Windows URL handler, and if starting that process throws, to firefox; if that
				  // also throws, the click has no effect.
				  Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + event.text);
			  }
			  catch (Exception ex1)
				{
					try
					{
						Runtime.getRuntime().exec("firefox " + event.text);
					}
					catch (Exception ex2)
					{}
				}
		  }
	  }
	);

	// Email
	Link contact = new Link(rootPanel, SWT.NONE);
	contact.setText("Contact: <A href=\"mailto:contact@rpa-software.example\">contact@rpa-software.example</A>");
	data = new FormData();
	data.top = new FormAttachment(link, 2);
	data.left = new FormAttachment(0, 40);
	contact.setLayoutData(data);
	contact.addListener(SWT.Selection,
	  new Listener()
	  {
		  @Override
		  public void handleEvent(Event event)
		  {
      	try
		    {
			    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + event.text);
      	}
        catch (Exception ex1)
				{
					try
					{
						Runtime.getRuntime().exec("firefox " + event.text);
					}
					catch (Exception ex2)
					{}
				}
      }
		}
	);

	// Text area
	Label aboutText = new Label(rootPanel, SWT.WRAP);
	aboutText.setText(getAboutText());
	data = new FormData();
	// Attached to the web link rather than the contact line, so the 40-pixel offset still clears
	// the contact line sitting 2 pixels below the link.
	data.top = new FormAttachment(link, 40);
	data.left = new FormAttachment(0, 40);
  // A right attachment fixes the width that SWT.WRAP needs to break lines; 100% minus 40 mirrors
  // the left margin.
  data.right = new FormAttachment(100, -40);
	aboutText.setLayoutData(data);

	// Register tab
  tabItem = new TabItem(tabFolder, SWT.NONE);
  tabItem.setText(messages.get("About"));
  tabItem.setControl(rootPanel);
  }

	/**
	 * Disabling tab
	 */
	@Override
	public void sleep() {}

	/**
	 * Enabling tab
	 */
  @Override
	public void wake() {}

	/**
	 * Reads about string from the resource file.
	 *
	 *@return about string
	 */
	protected String getAboutText()
  {
	  final StringBuilder buf = new StringBuilder();
    try
    {
    	Locale l = StringResources.getLocale();
    	// The resource name joins the locale's string form, so locale en_US reads
    	// resources/about_en_US.txt.
    	LineIterator it = new LineIterator(new InputStreamReader(About.class.getClassLoader().getResourceAsStream("resources/about_"+l+".txt"), "UTF-8"));
    	while (it.hasNext())
    	{
    		buf.append(it.nextLine());
    		// Every line, the last one included, gets a newline, so a non-empty file yields text
    		// ending in one.
    		buf.append("\n");    		
    	}
    	LineIterator.closeQuietly(it);
    }
    catch (UnsupportedEncodingException e)
    {
    }
	  return buf.toString();
	}
	
}
