package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetDialogs
{

    /**
     * Generate an OK-button dialog with a read-only response that comes
     * from the assets file that is specified in the parameter.
     *
     * @param activity Current activity and parent of the dialog.
     * @param assetFilePath Resource in the assets to load the text to display.
     * @param title Resource for the title of the dialog.
     *
     * @return true if the dialog has been shown successfully.
     */
    public static boolean showAssetDialog(Activity activity, String assetFilePath, int title)
    {
        View dialogView = UiUtils.inflateLayout(activity, R.layout.dialog_text);
        // read the text from the assets:
        CharSequence dialogBody = readAsset(activity, assetFilePath);
        // now set these to the dialog and pass the rest along:
        TextView bodyView = (TextView) dialogView.findViewById(R.id.help_body);
        bodyView.setText(dialogBody);
        AlertDialog.Builder changelogBuilder = new AlertDialog.Builder(activity);
        changelogBuilder.setTitle(title);
        // Back cannot close the dialog; only the OK button does.
        changelogBuilder.setCancelable(false);
        // The empty listener is enough, because the positive button dismisses the dialog by
        // itself.
        changelogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        changelogBuilder.setView(dialogView);
        changelogBuilder.create().show();
        // Returns true whenever show is reached; an unreadable asset still shows an empty dialog.
        return true;
    }

    /**
     * Read the contents of the assets file to the calling method.
     */
    private static CharSequence readAsset(Activity activity, String assetPath)
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(assetPath), StorageUtil2.importCharset));
            StringBuilder result = new StringBuilder();
            // read line by line until the end of the file
            String mLine;
            while ((mLine = reader.readLine()) != null)
            {
                // Every line, the last one included, ends with '\n', whatever line endings the
                // asset uses.
                result.append(mLine).append('\n');
            }
            // The finally block still closes the reader after this return.
            return result;
        } catch (IOException e)
        {
            // on a file handling error an empty text is shown
        }
        finally
        {
            closeQuietly(reader);
        }
        return "";
    }

    /**
     * Accepts null, since opening the asset can fail before the reader is assigned.
     */
    private static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        } catch (IOException e)
        {
            // ignore it
        }
    }
}
