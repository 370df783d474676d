/*
 * Saves each avatar that Glide loads as a JPEG file named by imageName, which is the same name
 * loadAvatarImage reads its stored copy from. The fragment is kept only to supply a Context for
 * the write.
 */
package app.messaging;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.chat.prefs.ImageUtils;

public class AvatarLoadListener implements RequestListener<Drawable> {

    final Fragment fragment;
    final String imageName;

    public AvatarLoadListener(Fragment fragment, String imageName) {
        this.fragment = fragment;
        this.imageName = imageName;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Only a BitmapDrawable is saved, under imageName as "jpg"; other drawable types are skipped.
        if (resource instanceof BitmapDrawable) {
            Bitmap image = ((BitmapDrawable) resource).getBitmap();
            ImageUtils.saveImageToStorage(fragment.getContext(), image, imageName, "jpg");
        }
        // Returning false lets Glide go on and set the drawable on the target itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Failures are not handled here; returning false leaves Glide's own error handling in
        // place.
        return false;
    }

}
