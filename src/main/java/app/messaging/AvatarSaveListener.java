/*
 * Saves each avatar that Glide finishes loading as a jpg named by the user id, so
 * ChatFriendsFragment can later build that user's placeholder from it. Both callbacks return
 * false, so Glide still shows the result or the error on the target.
 */
package app.messaging;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import request.RequestListener;

import target.Target;

import app.chat.prefs.ImageUtils;

import load.DataSource;

import engine.GlideException;

class AvatarSaveListener implements RequestListener<Drawable> {
    /**
     * Used only to get a Context at save time.
     */
    final ChatFriendsFragment fragment;
    final String userId;

    AvatarSaveListener(ChatFriendsFragment fragment, String userId) {
        this.fragment = fragment;
        this.userId = userId;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        // Writes the file under userId with extension "jpg", the same pair that
        // ChatFriendsFragment.loadAvatar passes to ImageUtils.loadDrawable.
        ImageUtils.saveImageToStorage(fragment.getContext(), bitmap, userId, "jpg");
        return false;
    }
}
