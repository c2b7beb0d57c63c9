/*
 * Encrypts every .png file in the data directory into a .etf file in the external data directory,
 * as a background task with a progress dialog, then renames the matching image and thumbnail
 * entries in the database. One key is created up front and used for all files. Each file is
 * handled in its own try block, so a failure is logged and the loop moves on to the next file.
 * Progress advances by an equal share per directory entry, and folders count as entries too.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Date;

/**
 * A ProgressDialogTask that encrypts the existing .png images of the data directory
 * and then updates their names in the database.
 */
public class ImageEncryptTask extends ProgressDialogTask
{
    /** Used for updating the image names in the database. */
    Database database;
    /**
     * The database is only kept here so the background loop can rename entries; it is not opened
     * by this constructor.
     */
    public ImageEncryptTask(Context mainContext, Database database)
    {
        super(mainContext, 15, true, R.string.img_enc_start);
        this.database = database;
    }
    @Override
    protected Boolean doInBackground(String... params)
    {
        try
        {
            int images = 0;
            CryptoKey k = null;
            try
            {
                k = CryptoUtil.createKey();
            }
            catch (Exception ex)
            {
                String stackTrace = Log.getStackTraceString(ex);
                String timestamp = new Date().toGMTString()+", IH ENC OI";
                StorageUtil.logPlain(timestamp);
                StorageUtil.logPlain(stackTrace);
            }
            File dir;
            dir = new File(StorageUtil.getDataDirPath());
            File[] files = dir.listFiles();
            // Every directory entry, file or folder, counts as one progress step; an empty
            // directory is treated as one entry so the division below never divides by zero.
            float nrFilesF = files.length;
            if (nrFilesF==0)
            {
                nrFilesF = 1;
            }
            // For example, 4 entries give 25 per entry, so the progress reads 25, 50, 75 and 100
            // as the loop runs.
            float pctIncrement = 100 / nrFilesF;
            float steps = 0;
            // for all files in the data directory that end with ".png" we do the following:
            for (File file : files)
            {
                steps += pctIncrement;
                setProgress((int)steps, null, null);
                // we ignore directories:
                if (!file.isDirectory())
                {
                    String fileName = file.getName();
                    if (fileName.endsWith(".png"))
                    {
                        // replace swaps every occurrence of .png in the name, so photo.png becomes
                        // photo.etf.
                        String outputFileName = fileName.replace(".png", ".etf");
                        File destFile = new File(StorageUtil.getExternalDataDirPath()+"/"+outputFileName);
                        try
                        {
                            k.encryptFile(file, destFile);
                            // update the database to reflect this:
                            String encryptedFileName = CryptoUtil.encryptFileName(fileName);
                            String encryptedFileNameNew = CryptoUtil.encryptFileName(outputFileName);
                            // Both the image and the thumbnail entries are renamed by passing the
                            // old and the new names through the same name encryption the database
                            // stores.
                            database.replaceImage(encryptedFileName, encryptedFileNameNew);
                            String encryptedThumbName = CryptoUtil.encryptThumbName(fileName);
                            String encryptedThumbNameNew = CryptoUtil.encryptThumbName(outputFileName);
                            database.replaceImage(encryptedThumbName, encryptedThumbNameNew);
                        }
                        catch (Exception ex)
                        {
                            StorageUtil.logException("IH EI", ex);
                        }
                        StorageUtil.logTimestampedFast(DateUtils2.formatCompactDateTime(new Date())+" AC IH encrypt: "+fileName+" to "+outputFileName);
                        // The count also includes files whose encryption or rename failed, because
                        // it is incremented after the catch.
                        images++;
                    }
                }
            }
            StorageUtil.logTimestampedFast(DateUtils2.formatCompactDateTime(new Date())+" AC IH encrypted "+images+" image files!");
        }
        catch (Exception ex)
        {
            // Any other exception, such as one raised while listing the directory, is logged here
            // and the task still returns true.
            StorageUtil.logException("IE", ex);
        }
        return true;
    }
}
