/*
 * Decodes, stores and displays images kept in the app's data directories. Reads go through
 * decodeFileScaled or decodeScaledBitmap, which first read only the bounds, pick a power-of-two
 * sample size with computeSampleSize, then decode again at that size; names containing .png or
 * .jpg are decoded by BitmapFactory and all others by CryptoUtil. Writes go through
 * CryptoUtil.writeBitmap or, for JPEG files, writeBitmapJpeg. Display uses the bitmap cache held
 * by Main's shared instance, and cleanUnusedFiles removes files the database no longer lists. The
 * three static sizes are mutable defaults read at call time.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.galralor.androclass_d.main.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class ImageUtils {

  /**
   * Target size forced for every cached load in loadImageInto.
   */
  public static int thumbSize = 256;
  /**
   * Target size for images copied by copyImageToCache.
   */
  public static int maxImageSize = 1024;
  /**
   * JPEG quality from 0 to 100, used by writeBitmapJpeg.
   */
  public static int jpegQuality = 80;

  /**
   * Halves both sides while both are at least targetSize, doubling scale each time. Example:
   * 3000x2000 with target 1024 gives 1500x1000 and scale 2, since 1000 is below 1024. If either
   * side is already smaller, scale comes back unchanged.
   */
  private static int computeSampleSize(int targetSize, BitmapFactory.Options options, int scale) {
    int targetWidth, targetHeight;
    targetWidth = options.outWidth;
    targetHeight = options.outHeight;
    while (targetWidth >= targetSize && targetHeight >= targetSize) {
      targetWidth = targetWidth / 2;
      targetHeight = targetHeight / 2;
      scale *= 2;
    }
    return scale;
  }

  /**
   * Reads the same Uri twice: the first stream only fills outWidth and outHeight, the second
   * decodes with the computed inSampleSize. Each pass opens its own stream because the first one
   * has already been consumed.
   */
  public static Bitmap decodeScaledBitmap(ContentResolver cr, Uri file, int targetSize, boolean enlarge) throws FileNotFoundException {
    Bitmap bitmap = null;
    int scale = 1;
    if (!file.equals("")) {//scale image
      BitmapFactory.Options bb = new BitmapFactory.Options();
      bb.inJustDecodeBounds = true; //get the original size
      StorageUtil.appendToLogFile("Decode file scaled", "/image.log");
      InputStream cbbs1 = cr.openInputStream(file);
      decodeStreamSafe(bb, cbbs1);
      scale = computeSampleSize(targetSize, bb, scale);

      BitmapFactory.Options logg = new BitmapFactory.Options();
      logg.inSampleSize = scale;
      StorageUtil.appendToLogFile("Decode stream, Scale = " + scale, "/image.log");
      InputStream cbbs = cr.openInputStream(file);
      bitmap = decodeStreamSafe(logg, cbbs);
    }
    return bitmap;
  }

  public static Bitmap decodeFileScaled(String file, int targetSize, boolean enlarge) throws FileNotFoundException {
    Bitmap bitmap = null;
    int scale = 1;
    if (!file.equals("")) {
      // Only the exact upper-case .JPG suffix is normalized, so the extension checks below
      // recognize it.
      if (file.contains(".JPG")) {
        file = file.replace(".JPG", ".jpg");
      }
      // A missing file returns null without throwing.
      if (!StorageUtil.fileExists(file, null)) {
        StorageUtil.logPlainIfEnabled("IL DFS FNE");
        return bitmap;
      }
      final BitmapFactory.Options bb = new BitmapFactory.Options();
      bb.inJustDecodeBounds = true; //get the original size

      // Names without .png or .jpg anywhere in them are read through CryptoUtil; this bounds pass
      // closes its stream in finally.
      if (!file.contains(".png") && !file.contains(".jpg")) {
        FileInputStream f_in = new FileInputStream(new File(file));
        try {
          CryptoUtil.getInstance().decodeBitmap(bb, f_in);
        } finally {
          try {
            f_in.close();
          } catch (IOException e) {
            StorageUtil.logException("IHDBS2", e);
          }
        }
      } else {
        BitmapFactory.decodeFile(file, bb);
      }
      // A zero dimension means the bounds pass could not read the image, so null is returned
      // before the full decode.
      if (bb.outHeight == 0 || bb.outWidth == 0) return bitmap;

      // A non-positive targetSize keeps scale 1 and decodes at full size, as rotateImage and
      // cropImage do by passing -1.
      if (targetSize > 0) {
        scale = computeSampleSize(targetSize, bb, scale);
      }

      BitmapFactory.Options logg = new BitmapFactory.Options();
      logg.inSampleSize = scale;
      // inPurgeable lets older Android versions reclaim the pixel memory; newer versions ignore
      // it.
      logg.inPurgeable = true;

      if (!file.contains(".png") && !file.contains(".jpg")) {
        FileInputStream f_in = new FileInputStream(new File(file));
        bitmap = CryptoUtil.getInstance().decodeBitmap(logg, f_in);
        try {
          f_in.close();
        } catch (IOException e) {
          StorageUtil.logException("IHDBS2", e);
        }
      } else {
        bitmap = BitmapFactory.decodeFile(file, logg);
        if (bb.outHeight == 0 || bb.outWidth == 0) return null;
      }
    }
    return bitmap;
  }

  /**
   * Null options decode without size control. The stream is closed after success and also in the
   * exception path; a decoding exception leaves the result null.
   */
  private static Bitmap decodeStreamSafe(BitmapFactory.Options bb, InputStream cbbs1) {
    Bitmap bitmap = null;
    try {
      if (bb != null)
        bitmap = BitmapFactory.decodeStream(cbbs1, new Rect(), bb);
      else
        bitmap = BitmapFactory.decodeStream(cbbs1);

      cbbs1.close();
    } catch (Exception oome) {
      // decoding failures yield null
      StorageUtil.closeQuietly(cbbs1);
    }
    return bitmap;
  }

  /**
   * Looks in the directory StorageUtil assigns to this name; null or empty names count as absent.
   */
  public static boolean fileExists(String name) {
    boolean exists = false;
    if (name != null && !name.equals("")) {
      String dir = StorageUtil.getDataPathFor(name);
      final File pathToFile = new File(dir, name);
      exists = pathToFile.exists();
    }
    return exists;
  }

  /**
   * Decodes the Uri downsampled to targetSize and writes it to cache through CryptoUtil;
   * exceptions are only logged.
   */
  public static boolean saveUriScaled(ContentResolver cr, Uri file, int targetSize, String cache) {
    Bitmap bitmap = null;
    StorageUtil.appendToLogFile("Save bitmap scaled", "/image.log");
    try {
      StorageUtil.appendToLogFile("Save bitmap to: " + cache, "/image.log");
      bitmap = decodeScaledBitmap(cr, file, targetSize, false);
      CryptoUtil.getInstance().writeBitmap(cache, bitmap);
    } catch (Exception oome) {
      StorageUtil.logException("SBM s", oome);
    }
    return true;
  }

  /**
   * Returns false when CryptoUtil's write throws.
   */
  public static boolean saveBitmap(Bitmap bitmap, String cache) {
    try {
      CryptoUtil.getInstance().writeBitmap(cache, bitmap);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /**
   * source is relative to the image import directory; with savefile false only the decode runs.
   * Returns false only when an exception is thrown.
   */
  private static boolean cacheImage(String source, int targetSize, String cacheFile, boolean savefile) {
    String dir = StorageUtil.getImageImportDirPath() + "/";
    Bitmap bitmap = null;
    try {
      bitmap = decodeFileScaled(dir + source, targetSize, false);
      if (savefile) {
        CryptoUtil.getInstance().writeBitmap(cacheFile, bitmap);
      }
    } catch (Exception oome) {
      return false;
    }
    return true;
  }

  /**
   * writes bitmap into given file path
   *
   * @param filePath absolute path to file
   * @param image    Bitmap to save
   * @throws IOException
   */
  public static void saveBitmapToPath(String filePath, Bitmap image) throws IOException {
    File path = new File(filePath);
    writeBitmapJpeg(path, image);
  }

  //Helper to write a bitmap into a file 
  public static void writeBitmapJpeg(File path, Bitmap image) throws IOException {
    // The image is compressed in memory first, so the file is created only after compression has
    // finished. Write errors are logged, not thrown; only the close in finally can throw
    // IOException.
    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, jpegQuality, bs);
    byte[] imageData = bs.toByteArray();
    FileOutputStream fs = null;
    try {
      fs = new FileOutputStream(path);
      fs.write(imageData);
      fs.flush();
    } catch (Exception e) {
      StorageUtil.logException("SBM nor", e);
    } finally {
      if (fs != null) fs.close();
    }
  }

  /**
   * Null or empty names return false; otherwise the result of File.delete, with a timestamped log
   * line written before the attempt.
   */
  public static boolean deleteImage(String name) {
    if (name == null || name.equals("")) return false;
    boolean retVal = false;
    try {
      String dir = StorageUtil.getDataPathFor(name);
      final File pathToFile = new File(dir, name);
      StorageUtil.logTimestampedFast(DateUtils2.formatCompactDateTime(new Date()) + " AC IH deleted: " + name);
      retVal = pathToFile.delete();
    } catch (Exception oome) {
      return false;
    }
    return retVal;
  }

  /**
   * Deletes files whose names are not returned by queryPupilImages: .png files in the internal
   * data directory, then .etf files in the external one. Nothing is deleted when the query returns
   * no names. The returned count, and the second log line, cover both directories.
   */
  public static int cleanUnusedFiles(Database db) {
    File list = new File(StorageUtil.getDataDirPath());
    File[] evidences = list.listFiles();

    int count = 0;
    List<String> currentImages = DbRecordLoader.readStrings(db.queryPupilImages(), 0, true, 1);
    if (evidences != null && currentImages != null && currentImages.size() > 0) {
      for (File file : evidences) {
        if (file.isDirectory()) continue;
        String fileName = file.getName();
        if (!currentImages.contains(fileName)) {
          if (fileName.endsWith(".png")) {
            file.delete();
            StorageUtil.logTimestampedFast(DateUtils2.formatCompactDateTime(new Date()) + " AC IH removed: " + fileName);
            count++;
          }
        }
      }
      StorageUtil.logTimestampedFast(DateUtils2.formatCompactDateTime(new Date()) + " AC IH removed " + count + " unused image files!");
    }
    list = new File(StorageUtil.getExternalDataDirPath());
    evidences = list.listFiles();
    if (evidences != null && currentImages != null && currentImages.size() > 0) {
      for (File file : evidences) {
        if (file.isDirectory()) continue;
        String fileName = file.getName();
        if (!currentImages.contains(fileName)) {
          if (fileName.endsWith(".etf")) {
            file.delete();
            StorageUtil.logTimestampedFast(DateUtils2.formatCompactDateTime(new Date()) + " AC IH removed: " + fileName);
            count++;
          }
        }
      }
      StorageUtil.logTimestampedFast(DateUtils2.formatCompactDateTime(new Date()) + " AC IH removed " + count + " unused image files!");
    }
    return count;
  }

  /**
   * The task runs on the thread-pool executor, so it can run alongside other AsyncTasks instead of
   * queuing behind them.
   */
  public static void startCleanupTask(Context a, Database db) {
    @SuppressWarnings("unchecked")
    ImageEncryptTask task = new ImageEncryptTask(a, db);
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static boolean loadIntoView(String relativePath, ImageView view, int targetSize) {
    return loadImageInto(relativePath, view, targetSize, true);
  }

  /**
   * With useCache, targetSize is replaced by thumbSize and the bitmap is looked up in and stored
   * to Main's cache under relativePath; without it the file is decoded at targetSize on each call
   * and not cached. Returns false for a null or empty path, a null view or an undecodable file,
   * and true once the view is shown.
   */
  public static boolean loadImageInto(String relativePath, ImageView view, int targetSize, boolean useCache) {

    boolean retVal = false;
    try {
      if (relativePath != null && !relativePath.equals("") && view != null) {
        Bitmap bmp = null;
        if (useCache) {
          targetSize = thumbSize;
          // try memory cache first
          bmp = Main.getSharedInstance().getBitmap(relativePath);
          if (bmp == null) {
            // not cached, load from file
            String dir = StorageUtil.getDataPathFor(relativePath) + "/";
            bmp = ImageUtils.decodeFileScaled(dir + relativePath, targetSize, true);
            if (bmp == null) return false;

            Main.getSharedInstance().cacheBitmap(relativePath, bmp);
          }
        } else {
          String dir = StorageUtil.getDataPathFor(relativePath) + "/";
          bmp = ImageUtils.decodeFileScaled(dir + relativePath, targetSize, true);
          if (bmp == null) return false;
        }
        view.setImageBitmap(bmp);
        view.setVisibility(View.VISIBLE);
        retVal = true;
      }
    } catch (FileNotFoundException fnfe) {
      return false;
    }
    return retVal;
  }

  /**
   * Names come from the millisecond clock, so two calls within the same millisecond return the
   * same name.
   */
  public static String newImageFileName() {
    return System.currentTimeMillis() + ".png";
  }

  /**
   * Same naming scheme with the .etf suffix that copyImageToCache uses.
   */
  public static String newEtfFileName() {
    return System.currentTimeMillis() + ".etf";
  }

  /**
   * Copies an import-directory image, downsampled to maxImageSize, under a new .etf name and
   * returns that name, or an empty string for empty input or a failed copy.
   */
  public static String copyImageToCache(String absoluteFile) {
    if (absoluteFile != null && !absoluteFile.equals("")) {
      String newName = ImageUtils.newEtfFileName();
      if (ImageUtils.cacheImage(absoluteFile, ImageUtils.maxImageSize, newName, true)) {
        return newName;
      }
    }
    return "";
  }

  /**
   * Decodes at full size, rotates by value degrees and writes the result back over the same
   * relative path through saveBitmap. Returns the path, or an empty string when the path is empty
   * or any step throws.
   */
  public static String rotateImage(int value, String relativePath) {
    String retVal = "";
    if (relativePath != null && !relativePath.equals("")) {

      Matrix matrix = new Matrix();
      matrix.preRotate(value);
      String dir = StorageUtil.getDataPathFor(relativePath) + "/";
      try {
        Bitmap orig = decodeFileScaled(dir + relativePath, -1, false);
        Bitmap bmp = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), matrix, true);
        saveBitmap(bmp, relativePath);
        retVal = relativePath;
      } catch (Exception e) {
        DebugLog.logException(e);
      }
    }
    return retVal;
  }

  /**
   * Writes a full-size copy to temp.png in the work directory and hands its file Uri to the crop
   * intent; the intent is started even when the copy failed, because errors here are only logged.
   */
  public static boolean cropImage(Activity a, String relativePath) {
    String srcDir = StorageUtil.getDataPathFor(relativePath);
    String destDir = StorageUtil.getWorkDirPath();

    try {

      Bitmap bmp = decodeFileScaled(srcDir + "/" + relativePath, -1, false);
      saveBitmapToPath(destDir + "/temp.png", bmp);
    } catch (Exception e) {
      StorageUtil.logException("IHCI", e);
    }

    File file = new File(destDir + "/temp.png");
    Uri imageUri = Uri.fromFile(file);
    return startCropIntent(a, imageUri);
  }

  /**
   * Asks for a 1:1 crop scaled to 320x320 with the result returned as intent data under request
   * code 35. Returns false and shows a toast when no activity handles the crop action.
   */
  public static boolean startCropIntent(Activity a, Uri imageUri) {
    try {
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(imageUri, "image/*");
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      intent.putExtra("outputX", 320);
      intent.putExtra("outputY", 320);
      intent.putExtra("return-data", true);
      intent.putExtra("scale", true);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      a.startActivityForResult(intent, 35);
    } catch (ActivityNotFoundException anfe) {
      // display an error message
      String errorMessage = "Whoops - your device doesn't support the crop action!";
      Toast toast = Toast.makeText(a, errorMessage, Toast.LENGTH_SHORT);
      toast.show();

      return false;
    }
    return true;
  }

}
