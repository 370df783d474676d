package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Crops a picked image; the result comes back to the activity's onActivityResult with the given
 * request code, and UCrop.getOutput reads the cropped file from it.
 */
public class ImageCropper {

    public static void startImageCrop(Context context, Activity activity, Uri uri, int requestCode) {
        Uri destination = Uri.fromFile(new File(context.getCacheDir(), "crop_" + requestCode + ".jpg"));
        UCrop.of(uri, destination).start(activity, requestCode);
    }
}
