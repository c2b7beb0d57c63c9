/*
 * Starts a camera capture or a gallery pick, then copies the returned image into an app file. The
 * target URI and file name are static, so every instance shares them. They survive activity
 * recreation only through saveState and restoreState. Calls run in order: takePhoto or
 * choosePhoto, then saveImage from the result handler.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ImagePicker {

    private static Uri imageUri;
    private static String imageName = "";

    /**
     * A new MediaStore row is inserted, and its URI is given to the camera as EXTRA_OUTPUT so the
     * photo is written there. The etf flag picks which file-name generator is used. A code of -1
     * becomes 34.
     */
    public void takePhoto(Activity activity, boolean crop, boolean etf, int code) {
        StorageUtil.appendToLogFile("PM: Operation Shoot Image ", "/image.log");
        if (etf)
            imageName = ImageUtils.newEtfFileName();
        else
            imageName = ImageUtils.newImageFileName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "TAPUCATE Image");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (crop) {
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", "300");
            intent.putExtra("outputY", "300");
            intent.putExtra("aspectX", "1");
            intent.putExtra("aspectY", "1");
            intent.putExtra("scale", "true");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (code == -1) code = 34;
        activity.startActivityForResult(intent, code);
    }

    /**
     * Points imageUri at Temp.png in the work directory. Above SDK 19 it uses a GET_CONTENT
     * chooser, otherwise ACTION_PICK. Both use request code 33 and a 320-pixel crop, against 300
     * for the camera.
     */
    public void choosePhoto(Activity activity, boolean crop) {
        StorageUtil.appendToLogFile("PM: Operation Choose Image ", "/image.log");
        imageUri = Uri.fromFile(new File(StorageUtil.getWorkDirPath() + "/Temp.png"));
        if (Build.VERSION.SDK_INT > 19) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            if (crop) {
                intent.putExtra("crop", "true");
                intent.putExtra("outputX", "320");
                intent.putExtra("outputY", "320");
                intent.putExtra("aspectX", "1");
                intent.putExtra("aspectY", "1");
                intent.putExtra("scale", "true");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", true);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.label_select_image)), 33);

        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            if (crop) {
                intent.putExtra("crop", "true");
                intent.putExtra("outputX", "320");
                intent.putExtra("outputY", "320");
                intent.putExtra("aspectX", "1");
                intent.putExtra("aspectY", "1");
                intent.putExtra("scale", "true");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent, 33);
        }
    }

    /**
     * The imageName parameter hides the static field. A non-empty originalName is the target path.
     * Otherwise a null imageName gives a new ETF name, and any other value gives a timestamped
     * .jpg in the folder path. A null imageName selects the scaled save, and anything else selects
     * a raw stream copy. Returns null on failure or any exception.
     */
    public String saveImage(Activity activity, String originalName, String imageName, Intent data) {
        try {
            boolean success = false;
            String fileName;
            StorageUtil.appendToLogFile("PM: Save Image", "/image.log");
            Uri mUri = null;

            if (data != null)
                mUri = data.getData();
            StorageUtil.appendToLogFile("pm: Image mUri FROM DATA: " + mUri, "/image.log");

            if (originalName != null && originalName.length() > 0) {
                fileName = originalName;
            } else {
                if (imageName == null) {
                    fileName = ImageUtils.newEtfFileName();
                } else {
                    String name = DateUtils2.formatCompactDateTime(new Date()) + ".jpg";
                    fileName = StorageUtil.getFolderPath() + "/" + name;
                }
            }
            StorageUtil.appendToLogFile("PM: Save image scaled  FileName: " + fileName, "/image.log");
            File f = new File(StorageUtil.getWorkDirPath() + "/Temp.png");
            // Fall back to the temporary pick file when the result carries no URI
            if (f.exists() && mUri == null) {
                mUri = Uri.fromFile(f);
            }
            if (mUri == null) mUri = imageUri;
            if (imageName == null) {
                if (mUri != null)
                    success = ImageUtils.saveUriScaled(activity.getContentResolver(), mUri, ImageUtils.maxImageSize,
                            fileName);
            } else {
                InputStream in = activity.getContentResolver().openInputStream(mUri);
                if (in != null) {
                    StorageUtil.copyStreamToFile(in, new File(fileName));
                    success = true;
                }
            }
            if (!success)
                fileName = null;
            // Temp.png is deleted whether the save succeeded or not, but not when an exception is
            // thrown before this point.
            f.delete();
            return fileName;
        } catch (IOException e) {
            StorageUtil.logException("PM S", e);
            return null;
        } catch (Exception ee) {
            StorageUtil.logException("PM S", ee);
            return null;
        }
    }

    /**
     * Only non-null values are written, so a field that is null when saved is absent on restore.
     */
    public void saveState(Bundle outState) {
        if (imageUri != null)
            outState.putString("PM_Uri", imageUri.toString());
        if (imageName != null)
            outState.putString("PM_FileName", imageName);
    }

    /**
     * True only when both keys are present.
     */
    public static boolean hasSavedState(Bundle outState) {
        return outState.containsKey("PM_Uri") && outState.containsKey("PM_FileName");
    }

    public void restoreState(Bundle savedInstanceState) {
        String imgUri = null;
        if (savedInstanceState != null) imgUri = savedInstanceState.getString("PM_Uri");
        if (imgUri != null)
            imageUri = Uri.parse(imgUri);
        // A null bundle resets the name to "". A bundle without the key makes it null, which
        // saveImage then treats as the ETF path.
        imageName = savedInstanceState != null ? savedInstanceState.getString("PM_FileName") : "";
    }

}
