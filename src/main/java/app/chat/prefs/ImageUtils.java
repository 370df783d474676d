/*
 * Keeps a local copy of each remote image in the app-private "dramalive3" directory, named
 * img_<name>.<extension>, so that loadBitmap and saveImageToStorage agree on file names. loadImage
 * shows that copy as a placeholder while Glide fetches the URL, then writes the fresh bitmap back
 * over it. Separate helpers save a bitmap to the public DCIM folder or through MediaStore.
 * uploadImage shrinks a bitmap as JPEG, sends it as base64 JSON with Volley, and reports the
 * outcome by posting an ImageUploaded event on EventBus.
 */
package app.chat.prefs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.telnetia.app.chat.model.event.ImageUploaded;

import app.log.AppLog;
import app.util.AppHelper;
import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtils {

    private static void scanMediaFile(Context ctx, String imgPath) {
        // Asks the media scanner to index the given file path; both callbacks are null, so nothing
        // is reported back.
        MediaScannerConnection.scanFile(ctx, new String[]{new File(imgPath).toString()}, null, null);
    }

    /**
     * Draws a filled oval, then draws the bitmap with SRC_IN so that only pixels inside the oval
     * are kept on a transparent background. A non-square input yields an ellipse. The input bitmap
     * is recycled, so callers must not use it afterwards.
     */
    private static Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    private static void onUploadSuccess(String type, RequestQueue requestQueue, JSONObject response) {
        EventBus.getDefault().post(new ImageUploaded(type, "success"));
        // Clears the Volley cache of this request's own queue after the success event is posted.
        requestQueue.getCache().clear();
    }

    private static void onUploadError(String type, VolleyError volleyError) {
        EventBus.getDefault().post(new ImageUploaded(type, "error"));
        AppLog.info("xmpp: uploadImage: volleyError %s", volleyError.getMessage());
    }

    /**
     * The loaded bitmap, from the file or the fallback resource, is recycled by makeCircular; only
     * the returned circular copy is usable.
     */
    public static Bitmap loadCircularBitmap(Context context, String directoryName, String imageFormat, int resource) {
        Bitmap circularBitmap = loadBitmap(context, directoryName, imageFormat, resource);
        return makeCircular(circularBitmap);
    }

    public static Drawable loadDrawable(Context context, String directoryName, String imageFormat, int resource) {
        Bitmap drawableAvatar = loadBitmap(context, directoryName, imageFormat, resource);
        return new BitmapDrawable(context.getResources(), drawableAvatar);
    }

    /**
     * Uses directoryName as the file-name stem, not as a folder: "avatar" with "png" reads
     * img_avatar.png. A missing file throws FileNotFoundException, which is an IOException, and an
     * undecodable file gives null; both fall back to decoding the given resource.
     */
    public static Bitmap loadBitmap(Context context, String directoryName, String imageFormat, int resource) {
        try {
            String fileName = "img_" + directoryName + "." + imageFormat;
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("dramalive3", Context.MODE_PRIVATE);
            File mypath = new File(directory, fileName);
            try (FileInputStream in = new FileInputStream(mypath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (IOException e) {
            AppLog.info("xmpp: loadBitmap: error = %s", e.getMessage());
        }
        return BitmapFactory.decodeResource(context.getResources(), resource);
    }

    public static void loadImage(final Activity activity, final Context context, String url, final String url_name, int def, final ImageView imageView) {
        // A blank URL, no view or a finished activity shows the default resource and starts no
        // load.
        if (ChatUtils.isBlank(url) || imageView == null || !AppHelper.isActivityAlive(activity)) {
            if (imageView != null) {
                imageView.setImageResource(def);
            }
        } else {
            // Takes the text after the last dot, so "a/b/pic.jpg" gives "jpg". With no dot,
            // lastIndexOf returns -1 and the whole URL becomes the extension.
            String ext = url.substring(url.lastIndexOf(".") + 1);
            final String dirName = url_name;
            final String extension = ext;
            AppLog.info("mira_test: ext: %s", ext);
            Drawable drawable = loadDrawable(context, dirName, extension, def);
            // The timestamp signature makes Glide skip its cache, the locally stored copy serves as placeholder
            Glide.with(activity)
                    .load(url)
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .placeholder(drawable)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Saves only when a cache name was given and the result holds a
                            // bitmap. Returning false lets Glide still set the image into the
                            // view.
                            if (!StringUtils.isBlank(url_name) && resource instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                Bitmap bitmap = bitmapDrawable.getBitmap();
                                if (context != null) {
                                    saveImageToStorage(context, bitmap, dirName, extension);
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object obj, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; with no error
                            // drawable set, the placeholder stays shown.
                            return false;
                        }
                    }).dontAnimate().into(imageView);
        }
    }

    /**
     * Writes IMG_<millis>.png into the public DCIM directory and returns false only on
     * IOException. PNG is lossless, so the quality 95 has no effect.
     */
    public static boolean saveToDcim(Bitmap bitmap) {
        String imageFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        File image = new File(imageFilePath,("IMG_"+System.currentTimeMillis()+".png"));
        try {
            OutputStream fOut = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, fOut);
            fOut.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On Android 10 and later, RELATIVE_PATH files the image under DCIM; earlier versions keep the
     * default collection location. A row is inserted first and then written, so on any IOException
     * that row is deleted to leave no empty entry.
     */
    public static void saveToMediaStore(Context context, Bitmap bitmap) {
        // Define values for the image
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        // Set the relative path for Android 10 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM); // Save in DCIM directory
        }

        // Insert the image into MediaStore
        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = null;
        try {
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (imageUri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            // Write the bitmap to the output stream
            try (OutputStream out = resolver.openOutputStream(imageUri)) {
                if (out == null) {
                    throw new IOException("Failed to open output stream.");
                }
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 95, out)) {
                    throw new IOException("Failed to save bitmap.");
                }
            }
        } catch (IOException e) {
            // Handle exceptions and delete the MediaStore entry if an error occurs
            if (imageUri != null) {
                resolver.delete(imageUri, null, null);
            }
        }
    }

    /**
     * Writes to the same img_<name>.<extension> path that loadBitmap reads, creating the directory
     * if needed. "png" selects PNG and any other extension selects JPEG, both at quality 100. The
     * media scan runs even when the write failed.
     */
    public static void saveImageToStorage(Context context, Bitmap bitmapImage, String directoryName, String imageFormat) {
        if (context != null) {
            try {
                String fileName = "img_" + directoryName + "." + imageFormat;
                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("dramalive3", Context.MODE_PRIVATE);
                boolean success = true;
                if (!directory.exists()) {
                    success = directory.mkdirs();
                }
                if (success) {
                    File mypath = new File(directory, fileName);
                    String imgPath = mypath.getAbsolutePath();
                    try {
                        FileOutputStream fos = new FileOutputStream(mypath);
                        if (imageFormat.equals("png")) {
                            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } else {
                            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                        fos.close();
                    } catch (Exception e) {
                        AppLog.info("mira_test: saveImageToStorage Exception: %s", e.getMessage());
                    }
                    scanMediaFile(context, imgPath);
                }
            } catch (Throwable e) {
                AppLog.info("xmpp: saveImageToStorage: error = %s", e.getMessage());
            }
        }
    }

    /**
     * Builds a new Volley queue for this one request and stops it in both callbacks. The imageType
     * is sent in the body and carried into the ImageUploaded event.
     */
    public static void uploadImage(Context context, Bitmap bitmap, String imageType, String url_name, String url) {
        final String param = imageType;
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        JSONObject params = new JSONObject();

        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, boas);

        //Reduce the image size to 25K
        while (boas.size() > 25000 && quality>10) {
            quality -= 10;
            boas = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, boas);
        }

        // Base64.DEFAULT inserts line breaks into the encoded text.
        String encodedImage = Base64.encodeToString(boas.toByteArray(), Base64.DEFAULT);
        try {
            params.put("name", url_name);
            params.put("image", encodedImage);
            params.put("type", imageType);
        } catch (JSONException e) {
            AppLog.info("xmpp: uploadImage: error %s", e.getMessage());
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> {
                    onUploadSuccess(param, requestQueue, response);
                    requestQueue.stop();
                },
                volleyError -> {
                    onUploadError(param, volleyError);
                    requestQueue.stop();
                });
        requestQueue.add(jsonObjReq);
    }
}
