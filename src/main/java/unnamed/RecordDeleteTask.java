/*
 * Deletes several kinds of records within a date range for a list of selected items, working on a
 * background thread while a progress dialog shows on the UI thread. The constructor opens the
 * Database and passes the dates through DateUtils2 day bounds, and onPreExecute shows the dialog.
 * doInBackground hands off to deleteRecords, which runs every delete in one transaction: first per
 * item id, then per distinct extra id, posting progress through a Handler. onPostExecute closes
 * the dialog and the database, shows a toast and reports back to the context as a TaskCallback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDeleteTask extends AsyncTask  {
    /**
     * Built with the constructor's context, so that context must be able to show a dialog. The
     * dialog is updated from deleteRecords only through handler posts.
     */
    private final ProgressDialog progressDialog;
    /**
     * Opened in the constructor and closed in showResult; every delete goes through it.
     */
    Database dataManager;
    Context context;
    /**
     * Used only to pick the progress message.
     */
    int mode;
    float ratio;
    Date startDate;
    Date endDate;
    /**
     * Supplies the checked items, the full item list and the joined names written to the log.
     */
    private ItemFilterDialog selection;

    boolean deleteFinalMarks = false;
    boolean deleteManualMarks = false;
    boolean deleteStdEntries = false;
    boolean deleteClEntries = false;
    boolean deleteStdReminders = false;
    boolean deleteClSerials = false;
    boolean deleteClChecklists = false;
    double scale = 1;

    /**
     * new Handler() binds to the Looper of the thread that builds the task. The task therefore has
     * to be created on the UI thread for the posted dialog updates to run there.
     */
    private Handler handler = new Handler();
    /**
     * Written by the background thread and read by the posted runnables when they run. A runnable
     * may therefore show a later count than the one current when it was posted.
     */
    private int progress = 0;

    public RecordDeleteTask(Context cntx, int mode, Date sDate, Date eDate, float ratio, boolean delFiMarks, boolean delManMarks,  boolean delStdEntries, boolean delClEntries, boolean delStdReminders, boolean  delClSerials, boolean delClChecklist, ItemFilterDialog selection) {
        progressDialog = new ProgressDialog(cntx);
        dataManager = new Database(cntx);
        dataManager.open();
        this.context=cntx;
        this.mode = mode;
        this.ratio = ratio;
        this.deleteFinalMarks = delFiMarks;
        this.deleteManualMarks = delManMarks;
        this.deleteStdEntries = delStdEntries;
        this.deleteStdReminders = delStdReminders;
        this.deleteClEntries = delClEntries;
        this.deleteClSerials = delClSerials;
        this.deleteClChecklists = delClChecklist;
        // The range is normalized through DateUtils2.startOfDay and endOfDay before any delete
        // uses it.
        this.startDate= DateUtils2.startOfDay(sDate);
        this.endDate = DateUtils2.endOfDay(eDate);
        this.selection = selection;
    }

    @Override
    protected void onPreExecute()
    {
        CharSequence text = "";
        text = UiUtils.getProgressMessage(context, mode);
        progressDialog.setMessage(text);
        // The dialog cannot be dismissed by the user, and showResult closes the database whether
        // or not the dialog is still showing.
        progressDialog.setCancelable(false);
        // The horizontal style displays the max and progress that deleteRecords sets later.
        progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

    }

    /**
     * Runs on the background thread and reaches the dialog only through handler posts.
     */
    protected Boolean deleteRecords(String... links)  {
        Date currentDate = new Date();
        long sessId;
        int scale;
        int fracDigits;

        StorageUtil.logPlain("FPT " + DateUtils2.formatPreferredDateShort(currentDate));
        StorageUtil.logPlain("FPT Startdate:" + DateUtils2.formatPreferredDateShort(startDate));
        StorageUtil.logPlain("FPT Enddate  :" + DateUtils2.formatPreferredDateShort(endDate));
        scale = PreferenceSettings.RoundingMethod;
        fracDigits = PreferenceSettings.AverageMethod;

        // Every delete below runs inside this transaction, which is committed only after both
        // loops finish.
        dataManager.beginTransactionSql();

        List<CheckableItem> selection = this.selection.getCheckedItems();

        if (selection.size()>0)  {
            // If the first checked item has id -9999, the whole item list, checked or not, is
            // processed instead.
            if (selection.get(0).getId()==-9999)  {
                selection = this.selection.getItems();
            };
        };

        // Held in a final local so the posted runnable can read it.
        final int count = selection.size();
        StorageUtil.logPlain("FPT RecCount :" + count);
        StorageUtil.logPlain("FPT Selected :" + this.selection.getCheckedNamesJoined());

        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMax(count);
            }
        });

        // Starts at 1 so the bar reaches count after the last processed item. Items with id -9999
        // are skipped and do not advance it.
        int counter = 1 ;
        for ( CheckableItem item: selection)  {
            sessId = item.getId();
            if (sessId!=-9999) {
                // An item with id -9998 is handed to clearOrphanedSubjects first, and its
                // deletes then use session id -1.
                if (sessId==-9998) {
                    dataManager.clearOrphanedSubjects();
                    sessId = -1;
                };
                // Each flag is checked on its own, so any mix of deletes can run for one item with
                // the same range and session id.
                if (deleteFinalMarks) {
                    StorageUtil.logPlain("FPT Del FinMarks   SId: " + sessId);
                    dataManager.deleteFinalMarksInRange(startDate, this.endDate, sessId);
                };

                if (this.deleteManualMarks) {
                    StorageUtil.logPlain("FPT Del manual final Marks   SId: " + sessId);
                    dataManager.deleteMarksInRange(startDate, this.endDate, sessId);
                };

                if (deleteStdEntries) {
                    StorageUtil.logPlain("FPT Del StdEntries   SId: " + sessId);
                    dataManager.deleteEntriesInRange(startDate, this.endDate, sessId);
                };

                if (deleteStdReminders) {
                    StorageUtil.logPlain("FPT Del StdReminder   SId: " + sessId);
                    dataManager.deleteRemindersInRange(startDate, this.endDate, sessId);
                };

                if(this.deleteClEntries)  {
                    StorageUtil.logPlain("FPT Del ClEntries");
                    dataManager.deleteUnassignedEntriesInRange(startDate, this.endDate, sessId);
                };

                if(deleteClSerials)  {
                    StorageUtil.logPlain("FPT Del ClSerials");
                    dataManager.deleteSerialInputsInRange(startDate, this.endDate, sessId);
                };
                progress = counter;
                counter = counter + 1;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            };

        };

        // now delete data per class of the selected items

        List<Long> clIds = new ArrayList();

        // collect the distinct class ids
        for (CheckableItem item : selection)  {
            // Collects each distinct extra id across the whole selection, including any -9999
            // item; for example, extra ids 5, 5 and 7 give [5, 7].
            if (!clIds.contains(item.getExtraId()))  {
                clIds.add(item.getExtraId());
            };
        };

        // The bar's max grows to cover the per-class pass; 3 items and 2 distinct extra ids give
        // 5.
        final int total = count + clIds.size();
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMax(total);
            }
        });

        for (long clId : clIds) {
            StorageUtil.logPlain("FPT Del for ClId: " + clId);

            // The same deleteStdReminders flag drives both the per-item and the per-class reminder
            // deletes.
            if (deleteStdReminders) {
                StorageUtil.logPlain("FPT Del ClReminder");
                dataManager.deleteClassRemindersInRange(startDate, this.endDate, clId);
            }

            if (this.deleteClChecklists) {
                StorageUtil.logPlain("FPT Del ClChecklists");
                // Goes through the Database's database field directly, on the connection where the
                // transaction is open.
                ChecklistTable.deleteChecklistsBetween(this.dataManager.database, startDate, this.endDate, clId);
            };

            progress = counter;
            counter = counter + 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(progress);
                }
            });

        };  // for

        StorageUtil.logPlain("FPT End Transaction");
        dataManager.commitTransactionSql();
        // Cached session state is reset after the commit.
        CacheUtil.resetSessionState();

        return true;
    }



    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the UI thread with the Boolean returned by deleteRecords.
        showResult((Boolean) result);
    }

    protected void showResult(Boolean result)
    {
        CharSequence text = "" ;
        // dismiss is called only while the dialog is showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        };
        // The database is closed whether or not the dialog is still showing.
        dataManager.close();
        if (result)  {
            text = context.getString(R.string.msgSUCCESSRECORDDELETED) ;
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            // The constructor's context must implement TaskCallback, or this cast throws
            // ClassCastException.
            TaskCallback callback = ((TaskCallback) context);
            callback.onTaskFinished(true, 3);
        } else  {
            text = context.getString(R.string.msgNoValues) ;
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        };

    }

    @Override
    protected Object doInBackground(Object[] links) {
        // Arrays.copyOf turns the Object[] params into a String[]; any non-String param would
        // throw ArrayStoreException.
        return  deleteRecords(java.util.Arrays.copyOf(links, links.length, String[].class));
    }
}
