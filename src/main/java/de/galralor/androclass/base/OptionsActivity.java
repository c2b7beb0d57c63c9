/*
 * Provides a base settings-style activity that keeps a Database open for its lifetime and offers
 * Settings, OK and Cancel menu items. OK finishes with RESULT_OK through onBeforeBack. Cancel
 * marks itemId as -999, runs onDiscard and finishes. Settings calls the updateTitleBarVisibility
 * hook, which is empty here.
 */
package de.galralor.androclass.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.galralor.androclass_d.R;

import unnamed.Database;

public class OptionsActivity extends PasswordLockActivity {

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    public Database helper;
    protected Intent intent;
    public Bundle extras;

    /**
     * Written to saved state under "_id"; Cancel sets it to -999.
     */
    protected long itemId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new Database(this);
        helper.open();
        intent = getIntent();
        extras = intent.getExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 4, Menu.NONE,
                R.string.str_Settings)
                .setIcon(R.drawable.sett).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(
                Menu.NONE, 2, Menu.NONE,
                R.string.str_ok)
                .setIcon(
                        R.drawable.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(
                Menu.NONE, 5, Menu.NONE,
                R.string.cancel)
                .setIcon(
                        R.drawable.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Handled ids return true without calling super; other items, and every item while
     * isAccessAllowed is false, go to super.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (isAccessAllowed()) {
            switch (item.getItemId()) {
                case 4: {
                    updateTitleBarVisibility();
                    return true;
                }
                case 2: {
                    setResult(RESULT_OK);
                    onBeforeBack();
                    return true;
                }
                case 5: {
                    setResult(RESULT_OK);
                    itemId = new Long(-999);
                    onDiscard();
                    finish();
                    return true;
                }
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Hook for the Settings item (id 4); empty here.
     */
    protected void updateTitleBarVisibility() {

    }

    /**
     * Hook run by the Cancel item before finish.
     */
    protected void onDiscard() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("_id", itemId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.close();
    }

    @Override
    protected void onBeforeBack() {
        finish();
    }

}
