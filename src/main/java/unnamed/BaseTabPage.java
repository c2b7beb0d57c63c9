/*
 * Shows one of several list panels at a time inside a container view and switches between them
 * with sliding animations. Each Choice in panels carries a SelectorBase plus three button flags;
 * index selects the current one and is saved to SharedPreferences under prefKey. Touches on the
 * container go through a GestureDetector whose flings call showNext or showPrevious: the old view
 * slides out, the index wraps and is saved, updateButtonVisibility and onSelectionChanged run, and
 * the new view slides in. The three buttons found in listContainer forward clicks to the active
 * SelectorBase. Subclasses add the panels and set activePanel; this class never assigns it.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to touches on the container itself; subclasses such as SpinnerPanel decide in
 * updateButtonVisibility which panel view is attached.
 */
public class BaseTabPage implements View.OnTouchListener {

    /**
     * Database handed to the panels that subclasses create; releaseHost sets it to null.
     */
    protected Database host = null;
    /**
     * Insertion order fixes each panel's position, which is what index, the saved preference and,
     * in SpinnerPanel, the spinner item refer to.
     */
    protected List<Choice> panels = new ArrayList<Choice>();
    /**
     * Position in panels of the current panel. advanceIndex and retreatIndex wrap it within 0 to
     * size-1, while setIndex and loadSelectedIndex store the value as given.
     */
    protected int index = 0;
    protected Activity activity;
    protected SharedPreferences prefs = null;

    /**
     * When true, SpinnerPanel's updateButtonVisibility reloads the active panel even if its list
     * already has an adapter, then clears the flag; ItemListPanel.onPause sets it after saving.
     */
    public boolean needsReload = false;
    /**
     * Stays -1 until onAddClicked sets it to 103, or onEntryClicked or ItemListPanel.select set it
     * to 101.
     */
    public int pendingAction = -1;

    /**
     * Cleared after slides by clearAnimationFlag and at the end of animateInNewPanel;
     * ItemListPanel builds no context menu while it is true.
     */
    public boolean animating = false;

    /**
     * While true, a spinner selection in SpinnerPanel only refreshes the buttons instead of
     * sliding; SpinnerPanel.updateButtonVisibility resets it.
     */
    boolean pendingRefresh = false;
    /**
     * True from the spinner selection that starts animateInNewPanel until its outgoing slide ends;
     * selections in between only store the index.
     */
    boolean sliding = false;
    /**
     * Raised before a programmatic spinner change so SpinnerPanel's listener swallows the one
     * callback it causes and lowers the flag again.
     */
    boolean ignoreSelection = false;

    protected View buttonOne;
    protected View buttonTwo;
    protected View buttonThree;

    protected String title = null;

    /**
     * Length of each slide in milliseconds; animateInNewPanel runs two of them back to back.
     */
    protected int animDuration = 400;

    /**
     * Holds the active panel's view and receives the touches; its width is the slide distance.
     */
    protected ViewGroup container = null;
    /**
     * Parent in which the constructor looks up the three buttons.
     */
    protected ViewGroup listContainer = null;

    protected Choice activePanel = null;

    protected GestureDetector gestureDetector;

    /**
     * Set by SpinnerPanel.onPreferencesLoaded; listsVisible decides whether SpinnerPanel builds
     * and attaches panel views at all.
     */
    protected boolean listsVisible;
    protected boolean showListsView;

    /**
     * Preference key for the saved index; the constructor replaces it when given a non-null key.
     */
    public String prefKey = "LVLK_M";
    /**
     * Assigned by SpinnerPanel.onPanelsReady; this class only declares it.
     */
    Spinner spinner;

    /**
     * Füge eine Titelzeile hinzu.
     */
    protected void addPanelItem(String text, int drawable, SelectorBase _i,
            boolean showOne, boolean showTwo, boolean showThree) {
        // The drawable id is stored through setCount. updateButtonVisibility reads visible,
        // selected and enabled as the visibility of buttonOne (add), buttonTwo and buttonThree:
        // showTwo shows the add button, showOne the second one.
        Choice c = new Choice();
        c.setText(text);
        c.setCount(drawable);
        // Adding appends, so a panel's index is the number of panels added before it.
        panels.add(c);
        c.setIcon(_i);
        c.setVisible(showTwo);
        c.setSelected(showOne);
        c.setEnabled(showThree);
    }

    /**
     * Public entry to addPanelItem with the same argument order and flag mapping.
     */
    public void addPanel(String text, int drawable, SelectorBase _i,
            boolean showOne, boolean showTwo, boolean showThree) {
        addPanelItem(text, drawable, _i, showOne, showTwo, showThree);
    }

    /**
     * Wired to buttonOne in the constructor; records the action code even when no panel is active,
     * then asks the active SelectorBase to open.
     */
    protected void onAddClicked() {
        pendingAction = 103;
        if (activePanel != null && activePanel.getIcon() != null)
            activePanel.getIcon().onOpen();
    }

    /**
     * Wired to buttonThree; starts the active SelectorBase through onStart.
     */
    protected void onRefreshClicked() {
        if (activePanel != null && activePanel.getIcon() != null)
            activePanel.getIcon().onStart();
    }

    /**
     * Wired to buttonTwo; it opens the active SelectorBase's edit dialog and deletes nothing
     * itself.
     */
    private void onDeleteClicked() {
        if (activePanel != null && activePanel.getIcon() != null)
            activePanel.getIcon().showEditDialog();

    }

    /**
     * Forwards a chosen entry to the active SelectorBase after recording action code 101; with no
     * active panel only the code changes.
     */
    public void onEntryClicked(Identified entry) {
        pendingAction = 101;
        if (activePanel != null && activePanel.getIcon() != null)
            activePanel.getIcon().select(entry);
    }

    /**
     * Passes the hosting activity along so the SelectorBase can build UI for the cell;
     * ItemListPanel uses it for a delete confirmation.
     */
    public void onEntryMenuAction(Cell cell, View v) {
        if (activePanel != null && activePanel.getIcon() != null)
            activePanel.getIcon().onItemAction(activity, cell, v);
    }

    /**
     * Runs as the last step of the constructor, so onPreferencesLoaded overrides execute before
     * any subclass constructor body or field initialiser. The saved index defaults to 0 and is not
     * checked against panels, which is still empty at that point.
     */
    protected void loadSelectedIndex() {
        index = prefs.getInt(prefKey, 0);
        onPreferencesLoaded();

    }

    /**
     * Nachste Softlist wird angezeigt.
     */
    public void showNext() {
        // Step order: slide the old view to x = -width, move and save index, let
        // updateButtonVisibility switch activePanel (SpinnerPanel attaches the new view
        // invisible), sync the selection, then place the new view at x = width and slide it to 0.
        // With a 1080 px container the old view goes 0 to -1080 while the new one goes 1080 to 0,
        // both over 400 ms.
        if (activePanel != null && activePanel.getIcon() != null) {
            // Kept in a local because activePanel may already name the next panel when this
            // animation ends, and the end listener must reset the layer of the view that moved
            // out.
            final View outgoing = activePanel.getIcon().getContainer();
            // A hardware layer is used only during the slide and dropped again in onAnimationEnd.
            activePanel.getIcon().getContainer()
                    .setLayerType(View.LAYER_TYPE_HARDWARE, null);

            activePanel.getIcon().getContainer().animate()
                    .setDuration(animDuration)
                    .x(-container.getWidth())
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clearAnimationFlag();
                            outgoing
                                    .setLayerType(View.LAYER_TYPE_NONE,
                                            null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
        }

        // With five panels, index 4 wraps to 0.
        advanceIndex();
        PreferenceSettings.putIntPref(prefKey, index, prefs);

        updateButtonVisibility(true);

        // Suppresses the spinner callback that onSelectionChanged triggers, so the listener does
        // not start a second slide.
        this.ignoreSelection = true;
        onSelectionChanged();

        if (activePanel != null) {
            activePanel.getIcon().getContainer()
                    .setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Starts fully off the right edge so it enters from the right while the old view
            // leaves to the left.
            activePanel.getIcon().getContainer().setX(container.getWidth());
            activePanel.getIcon().getContainer().animate()
                    .setDuration(animDuration).x(0)
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clearAnimationFlag();
                            activePanel.getIcon().getContainer()
                                    .setLayerType(View.LAYER_TYPE_NONE,
                                            null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });

            // Made visible only after being moved off screen and started on its slide.
            activePanel.getIcon().getContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Vorherige Softlist wird angezeigt.
     */
    public void showPrevious() {
        // Mirror of showNext: the old view leaves to x = +width, the index moves back with
        // wraparound, and the new view enters from x = -width to 0.
        if (activePanel != null && activePanel.getIcon() != null) {
            final View outgoing = activePanel.getIcon().getContainer();
            activePanel.getIcon().getContainer()
                    .setLayerType(View.LAYER_TYPE_HARDWARE, null);
            activePanel.getIcon().getContainer().animate()
                    .setDuration(animDuration)
                    .x(container.getWidth())
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clearAnimationFlag();
                            outgoing
                                    .setLayerType(View.LAYER_TYPE_NONE,
                                            null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
        }

        // With five panels, index 0 wraps to 4.
        retreatIndex();
        PreferenceSettings.putIntPref(prefKey, index, prefs);

        updateButtonVisibility(true);

        // Same suppression of the spinner callback as in showNext.
        this.ignoreSelection = true;
        onSelectionChanged();

        if (activePanel != null) {
            activePanel.getIcon().getContainer().setX(-container.getWidth());
            activePanel.getIcon().getContainer().animate()
                    .setDuration(animDuration).x(0)
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clearAnimationFlag();
                            activePanel.getIcon().getContainer()
                                    .setLayerType(View.LAYER_TYPE_NONE,
                                            null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
            activePanel.getIcon().getContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to the container's message queue so animating stays true for 300 ms after a slide
     * ends.
     */
    protected void clearAnimationFlag() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        };
        container.postDelayed(r, 300);
    }

    /**
     * Asks the active SelectorBase to refresh; does nothing without one.
     */
    public void refreshActivePanel() {
        if (activePanel != null && activePanel.getIcon() != null)
            activePanel.getIcon().onRefresh();
    }

    /**
     * pos must be a valid index into panels; a panel whose SelectorBase has not been created yet
     * is skipped. SpinnerPanel passes its lastStateId as recordId.
     */
    public void loadItemAt(int pos, long recordId) {
        if (panels.get(pos).getIcon() != null)
            panels.get(pos).getIcon().load(recordId, true);
    }

    /**
     * Requires a SelectorBase at pos, as there is no null check; SpinnerPanel overrides this with
     * loadItemAt.
     */
    public void refreshItem(int pos) {
        panels.get(pos).getIcon().refresh();
    }

    /**
     * Drops every SelectorBase while keeping titles, icons and button flags, so SpinnerPanel
     * recreates each panel the next time it is shown.
     */
    public void clearAllPanels() {
        for (Choice ch : panels)
            ch.setIcon((SelectorBase) null);
    }

    /**
     * Erhohe Index auf aktuelle Page mit Uberlaufprufung.
     */
    protected void advanceIndex() {
        // Example with three panels: 2 becomes 3, which is not below 3, so it wraps to 0. With no
        // panels index goes from 0 to 1 and back to 0.
        index++;
        if (index >= panels.size())
            index = 0;
    }

    /**
     * Verringere Index auf aktuelle Page mit Unterlaufprufung.
     */
    protected void retreatIndex() {
        // Example with three panels: 0 becomes -1 and wraps to 2. With no panels index ends at -1.
        index--;
        if (index <= -1)
            index = panels.size() - 1;
    }

    /**
     * Hook with no effect here; SpinnerPanel calls its override at the end of its constructor.
     */
    public void onPanelsReady() {

    }

    /**
     * Two paths. With an active SelectorBase, its view slides right to width + 100, is removed,
     * updateButtonVisibility(true) lets the subclass activate the panel at the current index, and
     * that view then slides in from x = width to 0. Without one, updateButtonVisibility(false)
     * sets up the panel and its view slides in from x = -width. With a 1080 px container the first
     * path moves the old view 0 to 1180, then the new one 1080 to 0, 800 ms in all.
     */
    public void animateInNewPanel() {
        if (activePanel != null && activePanel.getIcon() != null) {
            activePanel.getIcon().getContainer()
                    .setLayerType(View.LAYER_TYPE_HARDWARE, null);
            activePanel.getIcon().getContainer().animate()
                    .setDuration(animDuration)
                    .x(container.getWidth() + 100)
                    .setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // activePanel is checked again because this runs a full slide later;
                            // at this point it still names the outgoing panel.
                            if (activePanel != null
                                    && activePanel.getIcon() != null
                                    && activePanel.getIcon().getContainer() != null) {
                                activePanel.getIcon()
                                        .getContainer()
                                        .setLayerType(View.LAYER_TYPE_NONE,
                                                null);
                                // Removed before updateButtonVisibility so only the incoming view
                                // is left in the container.
                                container.removeView(activePanel.getIcon()
                                        .getContainer());
                            }
                            // In SpinnerPanel this makes the panel at index active and adds its
                            // view invisible, so activePanel names the incoming panel from here
                            // on.
                            updateButtonVisibility(true);
                            // Cleared once the outgoing slide ends, before the incoming one
                            // starts.
                            sliding = false;
                            if (activePanel != null
                                    && activePanel.getIcon() != null
                                    && activePanel.getIcon().getContainer() != null) {
                                activePanel.getIcon().getContainer()
                                        .setVisibility(View.VISIBLE);

                                activePanel.getIcon()
                                        .getContainer()
                                        .setLayerType(View.LAYER_TYPE_HARDWARE,
                                                null);
                                activePanel.getIcon()
                                        .getContainer()
                                        .setX(container.getWidth());
                                activePanel.getIcon().getContainer().animate()
                                        .setDuration(animDuration)
                                        .x(0)
                                        .setListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(
                                                    Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animator animation) {
                                                clearAnimationFlag();
                                                if (activePanel != null
                                                        && activePanel
                                                                .getIcon() != null
                                                        && activePanel
                                                                .getIcon()
                                                                .getContainer() != null)
                                                    activePanel
                                                            .getIcon()
                                                            .getContainer()
                                                            .setLayerType(
                                                                    View.LAYER_TYPE_NONE,
                                                                    null);
                                            }

                                            @Override
                                            public void onAnimationCancel(
                                                    Animator animation) {
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
        } else {
            // No panel was active, so nothing slides out; the subclass picks and attaches the
            // panel first.
            updateButtonVisibility(false);
            if (activePanel != null && activePanel.getIcon() != null
                    && activePanel.getIcon().getContainer() != null) {
                activePanel.getIcon().getContainer()
                        .setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // In this path the view enters from the left.
                activePanel.getIcon().getContainer()
                        .setX(-container.getWidth());

                // Any exception while starting the slide is caught and ignored.
                try {
                    activePanel.getIcon().getContainer().animate()
                            .setDuration(animDuration).x(0)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    sliding = false;
                                    if (activePanel != null
                                            && activePanel.getIcon() != null
                                            && activePanel.getIcon()
                                                    .getContainer() != null)
                                        activePanel.getIcon().getContainer()
                                                .setLayerType(View.LAYER_TYPE_NONE,
                                                        null);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                            });
                } catch (Exception e) {
                }
            }

        }
        // Cleared as soon as the slides are started, not when they finish.
        animating = false;
    }

    /**
     * Hook called after index changes; SpinnerPanel moves the spinner to match.
     */
    protected void onSelectionChanged() {

    }

    /**
     * Shows buttonOne, buttonTwo and buttonThree when the active Choice's isVisible, isSelected
     * and isEnabled are true and sets them GONE otherwise; null buttons are skipped, and nothing
     * changes while no panel is active. listReloaded only matters to overrides such as
     * SpinnerPanel's.
     */
    public void updateButtonVisibility(boolean listReloaded) {
        if (activePanel != null) {
            if (buttonOne != null) {
                if (activePanel.isVisible() && buttonOne != null)
                    buttonOne.setVisibility(View.VISIBLE);
                else
                    buttonOne.setVisibility(View.GONE);
            }
            if (buttonTwo != null) {
                if (activePanel.isSelected() && buttonTwo != null)
                    buttonTwo.setVisibility(View.VISIBLE);
                else
                    buttonTwo.setVisibility(View.GONE);
            }

            if (buttonThree != null) {
                if (activePanel.isEnabled() && buttonThree != null)
                    buttonThree.setVisibility(View.VISIBLE);
                else
                    buttonThree.setVisibility(View.GONE);
            }
        }
    }

    /**
     * loadSelectedIndex is called last so onPreferencesLoaded finds container, listContainer and
     * prefs already set.
     */
    public BaseTabPage(Activity _a, ViewGroup _tp, ViewGroup _ll,
            SharedPreferences _prefs, Database _host, int position, String key) {
        activity = _a;
        container = _tp;
        prefs = _prefs;
        listContainer = _ll;
        host = _host;
        // Touches on the container reach onTouch and from there the GestureDetector.
        _tp.setOnTouchListener(this);

        if (key != null)
            prefKey = key;

        // Each button is optional: a missing id leaves the field null, it gets no listener and
        // updateButtonVisibility skips it.
        buttonOne = (View) listContainer.findViewById(R.id.addClassButton);
        if (buttonOne != null)
            buttonOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onAddClicked();
                }
            });

        buttonTwo = (View) listContainer.findViewById(R.id.deleteClassButton);
        if (buttonTwo != null)
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onDeleteClicked();
                }
            });

        buttonThree = (View) listContainer.findViewById(R.id.refreshClassButton);
        if (buttonThree != null)
            buttonThree.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onRefreshClicked();
                }
            });

        gestureDetector = new GestureDetector(activity, new GestureListener());

        loadSelectedIndex();
    }

    public void onPreferencesLoaded() {
    }

    public void onListsVisibleChanged(boolean visible) {
    }

    /**
     * Turns gestures on the container into panel switches and confirmed taps into clicks on the
     * last touched view.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes onTouch report the gesture as handled, so
            // the container keeps receiving the later events needed for flings and taps.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Clicks the view last passed to onTouch.
            performItemClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * Vertical travel above 250 px cancels the gesture. Otherwise horizontal travel above 30
         * px together with a horizontal speed above 100 px/s switches panels: leftward calls
         * showNext, rightward showPrevious. Example: moving from x 500 to 420 at -900 px/s travels
         * 80 px left and shows the next panel. Exceptions are swallowed and false is always
         * returned.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

            try {
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > 30
                        && Math.abs(velocityX) > 100) {
                    showNext();
                } else if (e2.getX() - e1.getX() > 30
                        && Math.abs(velocityX) > 100) {
                    showPrevious();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Set on each touch; performItemClick needs at least one touch before it is called.
     */
    View lastTouchView;

    /**
     * Gives both containers the same width in their layout params; the new width also becomes the
     * slide distance.
     */
    public void setContainerWidth(int width) {
        container.getLayoutParams().width = width;
        container.invalidate();
        listContainer.getLayoutParams().width = width;
        listContainer.invalidate();
    }

    /**
     * SpinnerPanel's override also releases its entry list.
     */
    public void releaseHost() {
        host = null;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Remembers the view before handing the event to the detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        lastTouchView = v;
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Clears ignoreSelection 300 ms later through a Handler on the calling thread's Looper, which
     * must exist.
     */
    protected void resetIgnoreFlag() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreSelection = false;
            }
        }, 300);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stores and saves the index like showNext but without animation, then lets the subclass
     * rebuild with listReloaded false, which in SpinnerPanel replaces the container's views at
     * once.
     */
    public void setIndex(int index) {
        this.index = index;
        PreferenceSettings.putIntPref(prefKey, index, prefs);
        this.ignoreSelection = true;
        onSelectionChanged();
        updateButtonVisibility(false);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Choice getActivePanel() {
        return activePanel;
    }

    /**
     * Simulates a click on the last touched view; lastTouchView is null until onTouch has run.
     */
    public void performItemClick() {
        lastTouchView.performClick();
    }

    /**
     * Lets callers suppress or re-enable handling of the next spinner callback.
     */
    public void setIgnoreSelection(boolean b) {
        ignoreSelection = b;
    }
}
