package unnamed;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page with no content of its own: every action is a no-op. Only the base context menu is
 * offered.
 */
public class SimplePage extends SelectorBase
{
	public int position = -1;

	private Row pendingRow;

	public SimplePage(BaseTabPage controller, Activity activity, Database db, View.OnTouchListener touchListener, ViewGroup layout)
	{
		super(activity, db);

		container = layout;
		headerRes = R.string.title_work_sheet;
		this.controller = controller;
	}

	/**
	 * called to refresh the page display for this page.
	 */
	@Override
	public void refresh()
	{

	}

	/**
	 * called to handle item action.
	 */
	@Override
	public void onItemAction(Activity activity, Cell cell, View view)
	{

	}

	/**
	 * displays edit options for this page.
	 */
	@Override
	public void showEditDialog()
	{

	}

	/**
	 * called to open a new element.
	 */
	@Override
	public void onOpen()
	{

	}

	/**
	 * called to select an element for selection purpose.
	 */
	@Override
	public void select(Identified identified)
	{

	}

	@Override
	public void onItemClick()
	{

	}

	@Override
	public void buildContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// No context menu while the controller animates.
		if (controller.animating)
			return;
		super.buildContextMenu(menu, view, menuInfo);
	}

	/**
	 * called to handle on context menu item selected event
	 */
	@Override
	public boolean onMenuItemSelected(MenuItem item, View view)
	{
		Row row = (Row) view.getTag();

		// Every menu item goes to the base class; the row read above is not used.
		return super.onMenuItemSelected(item, view);
	}

	@Override
	public void release()
	{
		super.release();
		// Cleared after the base release so no row outlives the page.
		pendingRow = null;
	}

}
