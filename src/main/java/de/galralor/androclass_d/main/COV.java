/*
 * A sliding list-and-detail screen whose behavior is mostly handled by a CoverCallback chosen by
 * the "COVT" value: 1 selects EntryListPage and 0 selects RecordPanel. Row taps, context-menu
 * items and the title button pause the strategy through pauseAdapter, set pendingRequest to 1 and
 * then call a strategy method, so the next onActivityResult skips reloading the list. Touches pass
 * through a GestureDetector: a confirmed single tap clicks the touched view, and a long press or
 * double tap opens its context menu. showSidePanel slides the main scroll view in and the side
 * panel out, and onBackPressed or menu item 2 reverse this.
 */
package de.galralor.androclass_d.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ScrollView;

import de.galralor.androclass.base.OptionsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.Cell;
import unnamed.UiUtils;
import unnamed.CoverCallback;
import unnamed.EntryListPage;
import unnamed.RecordPanel;
import unnamed.ViewAnimations;

public class COV extends OptionsActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Compared with pendingAction in confirmDeleteListener. Context item 7 sets pendingAction to
	 * this value.
	 */
	private static int ACTION_DELETE = 0;
	/**
	 * Set only for view types 0 and 1. It is handed back from onRetainNonConfigurationInstance.
	 */
	private CoverCallback listStrategy;
	private int viewType = -1;
	protected GestureDetector gestureDetector;
	private Cell selectedTag;
	private long pendingId = -1L;
	private int pendingAction;
	private ViewGroup headerPanel = null;
	private ViewGroup sidePanel = null;
	private ListView listView = null;
	private ViewGroup footerPanel = null;
	private ScrollView mainScroll = null;
	/**
	 * The last view passed to onTouch, which performTap and openMenu act on.
	 */
	private View touchedView = null;
	private View contextView;
	private boolean menuOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_sliding);
		secondaryView = (View) findViewById(R.id.categoryLine);

		// Read from saved state or extras under "COVT". It is saved again in onSaveInstanceState,
		// so recreation picks the same strategy.
		viewType = UiUtils.readInt(savedInstanceState, extras, "COVT", -1);

		if (viewType == 1)
			listStrategy = new EntryListPage(this);
		if (viewType == 0)
			listStrategy = new RecordPanel(this);

		// When "csta" is 0, the entry with id "ceid" is opened in the side panel shortly after
		// setup.
		int requestState = UiUtils.readInt(savedInstanceState, extras, "csta", -1);
		long id = UiUtils.readLong(savedInstanceState, extras, "ceid", -1L);

		layoutId = listStrategy.position;
		setTitleText(listStrategy.title);

		Main.isTablet = getResources().getBoolean(R.bool.isTablet);

		headerPanel = (ViewGroup) findViewById(R.id.mainSlidingPlaceholder);
		listView = (ListView) findViewById(R.id.mainListView);
		sidePanel = (ViewGroup) findViewById(R.id.mainSlidingExtras);
		// The later calls end on top, so the list view is topmost, then the header, then the side
		// panel.
		sidePanel.bringToFront();
		headerPanel.bringToFront();
		listView.bringToFront();
		footerPanel = (ViewGroup) findViewById(R.id.mainFooterPlaceholder);
		listStrategy.onViewReady(this, footerPanel);
		mainScroll = (ScrollView) findViewById(R.id.mainScrollView);
		gestureDetector = new GestureDetector(this, new SwipeListener());
		restoreState(savedInstanceState);

		if (requestState == 0) {
			scheduleLoad(2, id);
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Restores the strategy's state before it fills the list, so the list is built from the
	 * restored state.
	 */
	private void restoreState(Bundle savedInstanceState) {
		listStrategy.onRestoreState(savedInstanceState);
		listStrategy.onListReady(this, helper, listView);
	}

	/**
	 * The delay is in milliseconds (2 here). The post runs on the main thread after the current
	 * setup returns.
	 */
	private void scheduleLoad(int delayMillis, long id) {
		final long entryId = id;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// pendingRequest 1 tells onActivityResult to skip reloading the list.
				pendingRequest = 1;
				showSidePanel(listStrategy.onEntryLongPress(COV.this, helper, entryId));
			}
		},
		delayMillis);
	}

	/**
	 * Looks for the Cell tag on the view, then its parent, then its grandparent, so a click on a
	 * nested child view resolves to its row.
	 */
	public void onClick(View v)
	{
		Cell tag = (Cell) v.getTag();
		if (tag == null)
			tag = (Cell) ((View)v.getParent()).getTag();
		if (tag == null)
			tag = (Cell) ((View)v.getParent().getParent()).getTag();
		if (tag != null)
			onItemTapped(tag);
	}



	/**
	 * Calls the strategy's onEntryOpened with no row item.
	 */
	@Override
	protected void updateTitleBarVisibility()
	{
		pauseAdapter();
		pendingRequest = 1;
		listStrategy.onEntryOpened(this, helper);
	}

	private void onItemTapped(Cell tag)
	{
		if (tag != null) {
			pauseAdapter();
			pendingRequest = 1;
			listStrategy.onCheckChanged(this, tag.getItem());
		}
	}

	protected void onItemSelected(Cell tag)
	{
		pauseAdapter();
		pendingRequest = 1;
		listStrategy.onEntryChanged(this, helper, tag.getItem());
	}

	/**
	 * Acts only when isLocked is true and the main scroll view is hidden. Example: with an
	 * unmeasured scroll view and a 300-pixel side panel, the scroll view slides in from 300 to 0
	 * and becomes visible, while the side panel slides to -300 and is set to GONE.
	 */
	public void showSidePanel(boolean isLocked) {
		if (isLocked && mainScroll.getVisibility() == View.GONE) {
			mainScroll.setX(mainScroll.getWidth());
			int scrollWidth = mainScroll.getWidth();
			int sideWidth = sidePanel.getWidth();
			// Fall back to the side panel width while the scroll view has not been measured
			ViewAnimations.moveView(mainScroll, 500, false, scrollWidth <= 0 ? sideWidth : scrollWidth, 0, true, View.VISIBLE);
			ViewAnimations.moveView(sidePanel, 500, false, -1, sideWidth * -1,
			false, View.GONE);
		}
	}

	/**
	 * Every tagged row gets items 6, 7 and 8, which onContextItemSelected handles.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		contextView = v;
		Cell tag = (Cell) v.getTag();
		if (tag != null) {
			menu.add(0, 6, 0, 2131165585);
			menu.add(0, 7, 0, 2131165560);
			menu.add(0, 8, 0, 2131166274);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.removeItem(3);
		return true;
	}

	/**
	 * After the fade the strategy's onEntryUpdated receives pendingId and selectedTag, and the row
	 * is hidden and made unclickable.
	 */
	DialogInterface.OnClickListener confirmDeleteListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			if (pendingAction == ACTION_DELETE) {
				Animation a = AnimationUtils.loadAnimation(COV.this, R.anim.fadeaway);
				a.setFillAfter(true);
				a.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation anim)
					{
						listStrategy.onEntryUpdated(COV.this, helper, pendingId, selectedTag);
						contextView.setVisibility(View.GONE);
						contextView.setClickable(false);
					}

					public void onAnimationRepeat(Animation animation)
					{
					}

					public void onAnimationStart(Animation animation)
					{
					}
				});
				contextView.startAnimation(a);
			}
		}
	};

	/**
	 * Item 6 acts like a tap, item 7 stores the item's id and asks for confirmation, and item 8
	 * calls onItemSelected.
	 */
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		selectedTag = (Cell) contextView.getTag();
		if (selectedTag != null) {
			switch (menuItem.getItemId())
			{
			case 6:
				onItemTapped(selectedTag);
				return true;

			case 7:
				pendingAction = ACTION_DELETE;
				pendingId = selectedTag.getItem().getId();
				UiUtils.showContextConfirm(this, confirmDeleteListener,
						R.string.context_delete, R.string.delete_title,
						contextView);
				return true;

			case 8:
				onItemSelected(selectedTag);
				return true;
			}
		}
		return super.onContextItemSelected(menuItem);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A reload is skipped when pendingRequest is 1. Either way the value is reset to -1.
		if (pendingRequest != 1)
			listStrategy.onListReady(this, helper, listView);
		pendingRequest = -1;
	}

	protected void onSaveInstanceState(Bundle outState) {

      super.onSaveInstanceState(outState);
      listStrategy.onSaveState(outState);
      outState.putInt("COVT", viewType);
   }

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listStrategy.onRestoreState(savedInstanceState);
	}

	/**
	 * Keeps the strategy object across a configuration change.
	 */
	public Object onRetainNonConfigurationInstance() {
		return listStrategy;
	}

	protected void onPause()
	{
		super.onPause();
		pauseAdapter();
	}

	protected void onResume() {

		super.onResume();

		ArrayList<View> views = new ArrayList<View>(Arrays.asList(titleBar,
				secondaryView));
		showPasswordPrompt(returnedFromActivity, views);

	}

	/**
	 * When the detail view is showing, back slides it out and brings the side panel back from
	 * -width to 0 instead of leaving the screen.
	 */
	public void onBackPressed() {
		if (mainScroll.getVisibility() == View.VISIBLE && sidePanel.getVisibility() == View.GONE) {
			ViewAnimations.moveView(mainScroll, 500, false, -1, mainScroll.getWidth(), true,
			View.GONE);
			sidePanel.setX(sidePanel.getWidth() * -1);
			sidePanel.setVisibility(View.VISIBLE);
			ViewAnimations.moveView(sidePanel, 500, false, -1, 0,
			false, View.VISIBLE);

		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Item 2 slides back just like the back key, but only when access is allowed and the detail
	 * view is showing; every other case goes to the superclass.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

      if (isAccessAllowed()) {
      
			switch (item.getItemId()) {
			case 2:
				if (mainScroll.getVisibility() == View.VISIBLE && sidePanel.getVisibility() == View.GONE) {
					ViewAnimations.moveView(mainScroll, 500, false, -1, mainScroll.getWidth(), true,
					View.GONE);
					sidePanel.setX(sidePanel.getWidth() * -1);
					sidePanel.setVisibility(View.VISIBLE);
					ViewAnimations.moveView(sidePanel, 500, false, -1, 0,
					false, View.VISIBLE);

					return true;
				}

			}

		}

		return super.onMenuItemSelected(featureId, item);

	}

	private void pauseAdapter() {
		listStrategy.onEntryDeleted(this, helper);
	}

	protected void onDestroy() {

		super.onDestroy();
		helper.close();

	}	

	class SwipeListener extends GestureDetector.SimpleOnGestureListener
	{
		SwipeListener()
		{
		}

		/**
		 * Returning true from onDown makes the detector keep tracking the gesture, which the tap,
		 * double-tap and long-press callbacks need.
		 */
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		public void onLongPress(MotionEvent e)
		{
			openMenu();
		}

		public boolean onDoubleTap(MotionEvent e)
		{
			openMenu();
			return true;
		}

		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			performTap();
			return true;
		}		
	}

	/**
	 * Records the view before delegating, so performTap and openMenu target the view that was
	 * touched.
	 */
	public boolean onTouch(View view, MotionEvent event)
	{
		touchedView = view;
		return gestureDetector.onTouchEvent(event);
	}

	public void performTap()
	{
		touchedView.performClick();
	}

	public void openMenu()
	{
		openContextMenu(touchedView);
	}
	
	@Override
	protected void onBeforeBack() {
		super.onBeforeBack();
	}
}
