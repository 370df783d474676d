package app.messaging;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import h2.f_2;

import i2.h_2;

import app.chat.prefs.ImageUtils;

import q1.a_2;

import s1.q_2;

class AvatarLoadListener implements f_2<Drawable> {

    final PrivateMessagingFragment fragment;
    final String imageName;

    AvatarLoadListener(PrivateMessagingFragment fragment, String imageName) {
        this.fragment = fragment;
        this.imageName = imageName;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, h_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        // Requires the resource to be a BitmapDrawable. Every loaded avatar is saved under
        // imageName as "jpg".
        Bitmap image = ((BitmapDrawable) resource).getBitmap();
        ImageUtils.saveImageToStorage(fragment.getContext(), image, imageName, "jpg");
        // Returning false leaves handling of the resource to the caller.
        return false;
    }

    @Override
    public boolean onLoadFailed(q_2 e, Object model, h_2<Drawable> target, boolean isFirstResource) {
        return false;
    }

}
