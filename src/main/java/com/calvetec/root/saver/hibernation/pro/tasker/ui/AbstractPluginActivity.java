package com.calvetec.root.saver.hibernation.pro.tasker.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.calvetec.root.saver.hibernation.pro.R;

/**
 * Base of the plug-in's edit screen: Done (or back) keeps what the subclass returns in finish(),
 * Cancel closes it without a result.
 */
public abstract class AbstractPluginActivity extends Activity {
    static final int MENU_DONE = 1;
    static final int MENU_CANCEL = 2;

    private boolean mIsCancelled = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_CANCEL, 0, R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, MENU_DONE, 1, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CANCEL) {
            mIsCancelled = true;
            finish();
            return true;
        }
        if (item.getItemId() == MENU_DONE) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isCanceled() {
        return mIsCancelled;
    }
}
