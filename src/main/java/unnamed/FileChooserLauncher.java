package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import de.galralor.androclass_d.main.Main;

import group.pals.android.lib.ui.filechooser.FileChooserActivity;
import group.pals.android.lib.ui.filechooser.io.localfile.LocalFile;

public class FileChooserLauncher {

  public static String lastPath = "";

  /**
   * Sets Main.classChanged before launching. Browsing starts at the import directory and shows only
   * .csv and .txt files. Request code 1 identifies the result.
   */
  public static void openFileChooser(Activity a) {
    Main.classChanged = true;
    Intent intent = new Intent(a, FileChooserActivity.class);
    intent.putExtra(FileChooserActivity._Rootpath, (Parcelable) new LocalFile(StorageUtil.getImportDirPath()));
    intent.putExtra(FileChooserActivity._RegexFilenameFilter, ".*\\.(csv|txt)$");
    a.startActivityForResult(intent, 1);
  }
}
