package gui;

import org.eclipse.swt.widgets.TabItem;

/**
 * Simple facade class encapsulating a tab item.
 * 
 */
public abstract class ATabItem
{
  /** Wrapped tab item */
  protected TabItem tabItem;

  /** Selects the tab item */
	public void select() { tabItem.getParent().setSelection(tabItem); }

	/** Returns wrapped tab item
	 *
	 *@return wrapped tab item.
	 */
	protected TabItem getItem() { return tabItem; }
	
	/**
	 *Switch tab into the "sleep" mode
	 */
  public abstract void sleep();

  /**
	 *Wake up the tab
	 */
	public abstract void wake();
}
