/*
 * Window-level display helpers: hiding the system bars, choosing the window background from saved
 * settings, and loading the user's avatar into an image view while saving a copy to storage.
 * setupStatusBar reads the saved background key, which names either a stored jpg or a numeric
 * color, and falls back to bundled drawables by orientation. Errors from full-screen setup and
 * color parsing are logged rather than thrown.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;

import app.chat.prefs.ChatUtils;
import app.chat.prefs.ImageUtils;
import app.chat.prefs.PrefManager;
import app.log.AppLog;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.Glide;
import com.telnetia.app.R;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.models.data.LocalSettingsModel;

public class WindowHelper {

    public static void enterFullScreen(Window window) {
        try {
            // Legacy flag set used below Android 11: lay content out behind the bars and hide
            // both; with immersive sticky, bars revealed by a swipe hide again on their own.
            int allFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                allFlags = allFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            if (window != null) {
                // From Android 11 the insets controller replaces the legacy flags; turning off
                // decor fitting lets content draw where the hidden bars were, and swipe-transient
                // behaviour shows them only briefly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    WindowInsetsController ctrl = window.getInsetsController();
                    if (ctrl != null) {
                        ctrl.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                        ctrl.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                } else {
                    window.getDecorView().setSystemUiVisibility(allFlags);
                }
            }
        } catch (Exception e) {
            AppLog.info("Lana_test: enterFullScreen: error %s", e.getMessage());
        }
    }

    public static void loadBackgroundImage(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        // Nothing loads when there is no user info or the avatar url is blank, leaving the view as
        // it was.
        final MyInfoModel userInfo = PrefManager.getUserInfo(context);
        if (userInfo != null && !ChatUtils.isBlank(userInfo.getAvatarUrl())) {
            // A signature of the current time gives every call a new cache key, so Glide fetches
            // the avatar again instead of reusing its cache. The placeholder is loaded from the
            // jpg stored under the user id, with the gender icon resource also passed in.
            Glide.with(context)
                    .load(userInfo.getAvatarUrl())
                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .placeholder(ImageUtils.loadDrawable(
                            context,
                            userInfo.getId(),
                            "jpg",
                            userInfo.getGenderIconRes()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only a BitmapDrawable is saved; other drawable types are skipped.
                            // The bitmap is saved as a jpg under the user
                            // id, and returning false still lets Glide set the image on the view.
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                ImageUtils.saveImageToStorage(context,
                                        bitmap,
                                        userInfo.getId(),
                                        "jpg");
                            }
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    public static void setupStatusBar(Context context, Window window, int orientation) {
        LocalSettingsModel prefsStore = PrefsStore.getLocalSettings(context);
        // The setting holds either a saved background image name or a color value
        String bgKey = prefsStore.getBackground();
        if (!StringUtils.isBlank(bgKey)) {
            // Keys starting with "background" load a stored jpg, with the bundled background
            // passed as fallback; anything else is parsed as a decimal int color, e.g. "-16777216"
            // is opaque black. A key that fails to parse is logged and leaves the window
            // background unchanged.
            if (bgKey.startsWith("background")) {
                window.setBackgroundDrawable(ImageUtils.loadDrawable(context,
                        bgKey,
                        "jpg",
                        R.drawable.background_app));
            } else {
                try {
                    window.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(bgKey)));
                } catch (Exception e) {
                    AppLog.info("Lana_test: setupStatusBar: error %s", e.getMessage());
                }
            }
        } else if (orientation == 2) {
            window.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.background_app_land, null));
        } else {
            window.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.background_app, null));
        }
    }

    public static void setDefaultBackground(Context context, Window window) {
        try {
            // Uses the platform dark background color; any exception is logged under the
            // setupStatusBar label.
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.background_dark)));
        } catch (Exception e) {
            AppLog.info("Lana_test: setupStatusBar: error %s", e.getMessage());
        }
    }

    public static void setBlackBackground(Context context, Window window) {
        // A plain color resource loaded through getDrawable comes back as a ColorDrawable, so this
        // fills the window with black.
        window.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.color.black, null));
    }
}
