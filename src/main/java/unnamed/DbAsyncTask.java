/*
 * Serves as a base AsyncTask that can open a Database in its constructor and closes it again when
 * the task finishes or is cancelled. After a successful run it calls back the context, which must
 * implement TaskCallback, passing threadType so one callback can tell its tasks apart. Subclasses
 * supply the work in doInBackground.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

public class DbAsyncTask extends AsyncTask<String, Void, Boolean> {

    public Database mDbHelper;
    public boolean cancelledByContext = false;

    protected boolean mUseDB = false;
    protected int threadType;

    public Context mContext;

    public DbAsyncTask(Context context, int threadType, boolean useDb) {
        // mUseDB is set only here, so closeDb closes the helper only when this constructor opened
        // it.
        if (useDb) {
            this.mUseDB = useDb;
            mDbHelper = new Database(context);
            mDbHelper.open();
        }

        this.mContext = context;
        this.threadType = threadType;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return true;
    }

    /**
     * closes the database
     */
    protected void closeDb() {
        if (mUseDB) {
            mDbHelper.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
         closeDb();
        // A caller sets cancelledByContext to suppress the callback. Only a true result notifies
        // and then drops the context reference. A false result closes the database silently.
        if (!cancelledByContext) {
            if (result) {
                if (mContext != null) {
                        ((TaskCallback) mContext).onTaskFinished(true, this.threadType);
                }
                mContext = null;
            }
        }
    }

    @Override
    protected void onCancelled() {
        // On cancel the database is closed and no callback is made.
        closeDb();
        mContext = null;
    }
}
