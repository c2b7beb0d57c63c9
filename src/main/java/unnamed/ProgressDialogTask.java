/*
 * Extends DbAsyncTask with a non-cancellable horizontal progress dialog that lasts as long as the
 * task. The dialog is built in the constructor, shown in onPreExecute with a message taken from a
 * string resource id, and dismissed on finish or cancel before the base class closes the database
 * and sends its callback. Subclass work in doInBackground can report progress through
 * setProgressMax and setProgress. Both methods post to a Handler, so the dialog is only touched on
 * the thread that built the task.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ProgressDialogTask extends DbAsyncTask {

    public ProgressDialog mProgressDialog;
    public int mProgressStatus;
    public int mProgressMessageId;

    protected Handler mHandler;

    public ProgressDialogTask(Context context, int threadType, boolean useDb, int messageID) {
        super(context, threadType, useDb);
        // new Handler() binds to the constructing thread's Looper and throws if that thread has
        // none. The task must therefore be created on a thread with a Looper, normally the UI
        // thread, for posted updates to land there.
        mHandler = new Handler();
        mProgressDialog = new ProgressDialog(context);
        this.mProgressMessageId = messageID;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog.setMessage(UiUtils.getString(this.mContext, mProgressMessageId));
        // Because the dialog is not cancelable, the back key cannot close it. Only finishing or
        // cancelling the task dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(mProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
        return true;

    }

    public void setProgressMax(final int max) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.setMax(max);
            }
        });
    }

    /**
     * A null message or title leaves the current one in place. Only the progress value is always
     * updated.
     */
    public void setProgress(final int progress, final String message, final String title) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.setProgress(progress);
                if (message != null) {
                    mProgressDialog.setMessage(message);
                }
                if (title != null) {
                    mProgressDialog.setTitle(title);
                }
            }
        });
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Any exception from dismiss is swallowed so the base class still runs. The field is
        // cleared only when dismiss returns normally.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (final Exception e) {
                    // Nothing to do
                }
            }
        }
        // Dismissal comes first, so the TaskCallback notification runs with the dialog already
        // gone.
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (final Exception e) {
                    // Nothing to do
                }
            }
        }

        // The base class closes the database after the dialog has been taken down.
        super.onCancelled();
    }

}
