/*
 * Builds and shows a promotional dialog entirely in code. It has a gradient header with the app
 * icon, two animated crown emoji, a title and a tagline, then a white body with a message and two
 * link buttons, plus a floating close button. maybeShowLaunchPromo counts launches and calls show.
 * show saves the text in the static STICKY state, then builds the dialog on the UI thread through
 * createAndShowDialog and its create helpers. The header and the primary button take their colors
 * from gradStart and gradEnd, which createAndShowDialog sets before any view is built. The saved
 * state lets reShowIfNeeded rebuild the same dialog on a new activity until a close or link tap
 * clears it.
 */
package com.braroRia.Follw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroRia.Follw.d.Preferences;
import com.braroRia.Follw.z.Config;
import com.braroRia.Utils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Each instance is bound to one context, and dp and asset loading use that context's resources, so
 * a new instance is made per activity, as reShowIfNeeded does.
 */
public class Show {
    /**
     * Used only for the two debug log lines that say which gradient source was chosen.
     */
    private static final String TAG = "PromoDialogHelper";

    private final Context context;
    /**
     * Null when font.ttf cannot be read from assets; applyTypeface then keeps each view's own
     * typeface and changes only its style.
     */
    private Typeface customTypeface;

    // Saved "sticky" content so we can re-show after recreation
    private static class SavedState {
        boolean shouldShow = false;
        String title;
        String tagline;
        String message;
        /**
         * Weak, so the static state does not keep an activity alive; clearStickyIfHost compares
         * its referent by identity with the activity whose dialog was dismissed.
         */
        WeakReference<Activity> lastHost = null;
    }
    /**
     * Static, so one saved request is shared by every Show instance and outlives any activity;
     * each show call overwrites it.
     */
    private static final SavedState STICKY = new SavedState();

    // Default gradient colors, replaced by custom or icon-derived colors
    private int gradStart = Color.parseColor("#00d2ff");
    /**
     * These defaults remain only when no custom colors are configured and the app icon cannot be
     * read.
     */
    private int gradEnd = Color.parseColor("#3a7bd5");

    /**
     * Replaced by each createAndShowDialog call; the button and close listeners read this field
     * when clicked, so they dismiss the dialog most recently built by this instance.
     */
    private Dialog dialog;

    /** Counts app launches and shows the promo dialog on the first two launches after an install or update */
    public static void maybeShowLaunchPromo(Context context) {
        // Only an activity can host the dialog; null or any other context returns before the
        // launch count is touched.
        if (context == null) return;
        if (!(context instanceof Activity)) return;

        Preferences sp = new Preferences(context);
        // When the preferences helper reports a version change, the stored counters are reset and
        // the current version code is recorded, so counting restarts for the new version.
        if (sp.isVersionChanged()) {
            sp.reset();
            sp.updateVersionCode(com.braroRia.Utils.versionCode());
        }
        sp.incrementAppLaunchCount();
        // The increment comes first, so the first launch reads 1 and the second reads 2; from the
        // third launch the count is 3 or more and nothing shows.
        if (sp.getAppLaunchCount() <= 2) {
            // Title, tagline and message are fixed strings here, and the message fills the body
            // text.
            Show helper = new Show(context);
            // Title and tagline fixed; body uses message
            helper.show(
                    "Example Apps",
                    "👑 ملوك التطبيقات  👑",
                    "تابعنا على تيليجرام للحصول على اخر التحديثات والتطبيقات المميزة والمجانيه"
            );
        }
    }

    public Show(Context ctx) {
        this.context = ctx;
        // Load font safely, fallback to system if not found
        this.customTypeface = loadTypefaceSafely("font.ttf");
    }

    /** Safely load typeface from assets */
    private Typeface loadTypefaceSafely(String fontName) {
        try {
            // Typeface.createFromAsset throws when the asset is missing; the catch turns that into
            // null, which applyTypeface treats as "use the view's own typeface".
            return Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception e) {
            // Font not found, use system default
            return null;
        }
    }

    /** Apply typeface safely with fallback */
    private void applyTypeface(TextView textView, int style) {
        if (customTypeface != null) {
            textView.setTypeface(customTypeface, style);
        } else {
            // Reapplies the view's current typeface with the requested style, so bold or normal
            // still takes effect without the custom font.
            textView.setTypeface(textView.getTypeface(), style);
        }
    }

    /** Safely load image from assets with null handling */
    private Bitmap loadBitmapSafely(String assetDrawable) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetDrawable);
            // A missing asset throws from open and lands in the catch, and data that cannot be
            // decoded makes decodeStream return null, so both cases give null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Image not found or error loading
            return null;
        } finally {
            // The stream is closed on every path, including after a successful decode, and a
            // failure while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /** Get app icon as Bitmap from package manager */
    public static Bitmap getAppIconBitmap(Context context) {
        try {
            String packageName = context.getPackageName();
            Drawable drawable = context.getPackageManager().getApplicationIcon(packageName);

            // A plain bitmap icon is returned as the drawable holds it, without drawing.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            // Other drawables, such as adaptive icons, are drawn into a new ARGB bitmap at their
            // intrinsic size; a drawable with no intrinsic size reports -1, which is raised to 1
            // so createBitmap gets a valid size.
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width <= 0) width = 1;
            if (height <= 0) height = 1;

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            // Any failure yields null, and the caller then keeps the current gradient colors and
            // shows the TM logo.
            return null;
        }
    }

    /** Public method to show the dialog manually (by attempting to show immediately) */
    public void show(String title, String tagline, String message) {
        // A non-activity context returns before the sticky state is touched.
        if (!(context instanceof Activity)) return;
        final Activity activity = (Activity) context;

        // Save state for future recreation
        STICKY.shouldShow = true;
        STICKY.title = title;
        STICKY.tagline = tagline;
        STICKY.message = message;
        STICKY.lastHost = new WeakReference<>(activity);

        // runOnUiThread runs the build at once when already on the main thread and otherwise posts
        // it, so show may be called from any thread.
        activity.runOnUiThread(() -> {
            createAndShowDialog(activity, title, tagline, message);
        });
    }

    /** Internal method to create and show dialog */
    private void createAndShowDialog(Activity activity, String title, String tagline, String message) {
        // Each call builds a fresh dialog and replaces the field, so the listeners created below
        // refer to this dialog.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Load drawables safely and derive gradient colors if not provided
        loadBitmapSafely("logo-w.png");
        // The app icon serves both as the header logo and as the source of derived gradient
        // colors.
        Bitmap appIcon = getAppIconBitmap(activity);

         // Gradient colors for HEADER (can be fixed)
        if (Config.CUSTOM_GRADIENT_START != null && Config.CUSTOM_GRADIENT_END != null) {
            gradStart = Config.CUSTOM_GRADIENT_START;
            gradEnd = Config.CUSTOM_GRADIENT_END;
            android.util.Log.d(TAG, "Using custom gradient colors");
        } else if (appIcon != null) {
            int avg = averageColor(appIcon);
            gradStart = avg;
            gradEnd = darken(avg, 0.82f);
            android.util.Log.d(TAG, "Extracted gradient colors from logo");
        }


        // Root layout
        RelativeLayout root = new RelativeLayout(activity);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(rootParams);
        // Allow children to overflow dialog bounds
        root.setClipChildren(false);
        root.setClipToPadding(false);
        // Set LTR layout direction
        root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Main content container (vertical)
        LinearLayout mainContainer = new LinearLayout(activity);
        mainContainer.setId(View.generateViewId());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainContainer.setLayoutParams(mainParams);

        // Header section with gradient
        LinearLayout headerSection = createHeaderSection(activity, appIcon, title, tagline);
        mainContainer.addView(headerSection);

        // Body section with message and buttons
        // Use message only
        LinearLayout bodySection = createBodySection(activity, message);
        mainContainer.addView(bodySection);

        // The container is added before the close button, so the close button is drawn above the
        // header.
        root.addView(mainContainer);

        // Close button positioned at top-right
        ImageView closeBtn = createCloseButton(activity);
        root.addView(closeBtn);

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);

        // Prevent back button dismiss
        dialog.setCancelable(false);
        // Back-key releases are reported as handled, so the dialog consumes them; with
        // setCancelable(false) as well, the user leaves through the close or link buttons.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the rounded corners of the header and body show
            // instead of a rectangular frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // The width is 90 percent of the screen, for example 972 px on a 1080 px wide display;
            // the height follows the content.
            window.setLayout((int) (screenWidth * 0.90f), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Dim the activity behind the dialog
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.getAttributes().dimAmount = 0.8f;
        }

        // A finishing activity should not get a new window, so the built dialog is then not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /** Create header section with gradient background, logo, title, and tagline */
    private LinearLayout createHeaderSection(Activity activity, Bitmap logo, String title, String tagline) {
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        // dp scales by screen density and truncates; for example, dp(25) at density 2.75 gives 68
        // px.
        header.setPadding(dp(25), dp(25), dp(25), dp(25));
        header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        header.setGravity(Gravity.CENTER);

        // Create gradient background with clipped rounded top corners
        GradientDrawable headerGradient = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, new int[]{gradStart, gradEnd});
        float r = dp(30);
        // Only top-left and top-right corners are rounded
        float[] radii = new float[]{r, r, r, r, 0, 0, 0, 0};
        headerGradient.setCornerRadii(radii);
        header.setBackground(headerGradient);

        // Logo with sparkle animations
        View logoContainer = createLogoContainer(activity, logo);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.CENTER;
        logoParams.setMargins(0, 0, 0, dp(15));
        logoContainer.setLayoutParams(logoParams);
        header.addView(logoContainer);

        // Title (RTL by default)
        if (!isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(22);
            titleView.setTextColor(Color.WHITE);
            titleView.setGravity(Gravity.CENTER);
            // The layout stays left-to-right while the text direction is forced right-to-left, so
            // right-to-left text flows from the correct edge.
            titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
            applyTypeface(titleView, Typeface.BOLD);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(0, 0, 0, dp(6));
            titleView.setLayoutParams(titleParams);
            header.addView(titleView);
        }

        // Tagline (RTL by default)
        if (!isEmpty(tagline)) {
            TextView taglineView = new TextView(activity);
            taglineView.setText(tagline);
            taglineView.setTextSize(12);
            // #E6FFFFFF is white at about 90 percent opacity.
            taglineView.setTextColor(Color.parseColor("#E6FFFFFF"));
            taglineView.setGravity(Gravity.CENTER);
            taglineView.setTextDirection(View.TEXT_DIRECTION_RTL);
            applyTypeface(taglineView, Typeface.NORMAL);
            taglineView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.addView(taglineView);
        }

        return header;
    }

    /** Create logo container with sparkle animations */
    private FrameLayout createLogoContainer(Activity activity, Bitmap logo) {
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(dp(100), dp(100));
        container.setLayoutParams(containerParams);
        // Clipping is off so the crowns, which grow to 1.2 times their size, can draw past the
        // container's bounds.
        container.setClipChildren(false);
        container.setClipToPadding(false);

        // Logo circle, or a "TM" fallback when no bitmap is given
        View logoView = buildLogoView(activity, logo);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(dp(70), dp(70));
        logoParams.gravity = Gravity.CENTER;
        logoView.setLayoutParams(logoParams);
        container.addView(logoView);

        // Add sparkle emojis at opposite corners with animations
        TextView sparkleTop = createSparkleEmoji(activity);
        FrameLayout.LayoutParams sparkleTopParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sparkleTopParams.gravity = Gravity.END | Gravity.TOP;
        sparkleTopParams.setMargins(0, dp(5), dp(5), 0);
        sparkleTop.setLayoutParams(sparkleTopParams);
        container.addView(sparkleTop);

        TextView sparkleBottom = createSparkleEmoji(activity);
        FrameLayout.LayoutParams sparkleBottomParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sparkleBottomParams.gravity = Gravity.START | Gravity.BOTTOM;
        sparkleBottomParams.setMargins(dp(5), 0, 0, dp(5));
        sparkleBottom.setLayoutParams(sparkleBottomParams);
        container.addView(sparkleBottom);

        // Start sparkle animations
        startSparkleAnimation(sparkleTop, 0);
        startSparkleAnimation(sparkleBottom, 1000);

        return container;
    }

    /** Create body section with message and buttons */
    private LinearLayout createBodySection(Activity activity, String message) {
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(25), dp(20), dp(25), dp(20));
        body.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        body.setGravity(Gravity.CENTER);

        // Card background with white color and only bottom corners rounded
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(Color.WHITE);
        float radius = dp(30);
        // Only bottom-left and bottom-right corners are rounded
        float[] radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        cardBg.setCornerRadii(radii);
        body.setBackground(cardBg);

        // Render message as simple TextView
        if (!isEmpty(message)) {
            TextView msgView = new TextView(activity);
            msgView.setText(message);
            msgView.setTextSize(13);
            msgView.setTextColor(Color.parseColor("#000000"));
            msgView.setGravity(Gravity.CENTER);
            msgView.setTextDirection(View.TEXT_DIRECTION_RTL);
            // Adds 2 dp of extra space between lines and keeps the normal line-height multiplier.
            msgView.setLineSpacing(dp(2), 1.0f);
            applyTypeface(msgView, Typeface.NORMAL);
            LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            msgParams.setMargins(0, 0, 0, dp(20));
            msgView.setLayoutParams(msgParams);
            body.addView(msgView);
        }

        // Buttons (horizontal layout)
        LinearLayout btnLayout = new LinearLayout(activity);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        btnLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both buttons have zero width and weight 1, so they split the row equally; the web
        // button's 8 dp end margin is the gap between them.
        Button webBtn = createGradientButton(activity, "زيارة الموقع", false);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                0, dp(44), 1f);
        webParams.setMargins(0, 0, dp(8), 0);
        webBtn.setLayoutParams(webParams);
        // The link opens first, then the dialog is dismissed and the sticky state cleared, whether
        // or not a browser opened, because openUrl swallows failures.
        webBtn.setOnClickListener(v -> {
            openUrl(activity, Utils.web());
            dialog.dismiss();
            clearStickyIfHost(activity);
        });
        btnLayout.addView(webBtn);

        // The primary style gives this button the same gradient as the header.
        Button telegramBtn = createGradientButton(activity, "تليجرام", true);
        LinearLayout.LayoutParams tgParams = new LinearLayout.LayoutParams(
                0, dp(44), 1f);
        telegramBtn.setLayoutParams(tgParams);
        telegramBtn.setOnClickListener(v -> {
            openUrl(activity, Utils.telegram());
            dialog.dismiss();
            clearStickyIfHost(activity);
        });
        btnLayout.addView(telegramBtn);

        body.addView(btnLayout);
        return body;
    }

    /** Create close button */
    private ImageView createCloseButton(Activity activity) {
        ImageView closeBtn = new ImageView(activity);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dp(32), dp(32));
        // The root's layout direction is fixed to LTR, so ALIGN_PARENT_RIGHT puts the button at
        // the top-right corner over the header.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, dp(8), dp(8), 0);
        closeBtn.setLayoutParams(closeParams);

        GradientDrawable closeBg = new GradientDrawable();
        closeBg.setColor(Color.WHITE);
        closeBg.setShape(GradientDrawable.OVAL);
        closeBtn.setBackground(closeBg);
        // Elevation casts a shadow that lifts the button visually above the header.
        closeBtn.setElevation(dp(4));
        closeBtn.setPadding(dp(6), dp(6), dp(6), dp(6));
        closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeBtn.setColorFilter(Color.parseColor("#666666"));
        closeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Closing clears the sticky state only when this activity is the recorded host.
        closeBtn.setOnClickListener(v -> {
            dialog.dismiss();
            clearStickyIfHost(activity);
        });
        return closeBtn;
    }

    /** Build logo view - circle with the bitmap, or TM fallback */
    private View buildLogoView(Activity activity, Bitmap logo) {
        Bitmap src = logo;

        if (src != null) {
            ImageView iv = new ImageView(activity);
            iv.setLayoutParams(new FrameLayout.LayoutParams(dp(70), dp(70)));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Add a subtle border/glow effect
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.parseColor("#33FFFFFF"));
            border.setShape(GradientDrawable.OVAL);
            border.setStroke(dp(3), Color.parseColor("#66FFFFFF"));
            iv.setBackground(border);

            // The oval background supplies the view's outline, so clipping to it crops the bitmap
            // to a circle inside the translucent ring.
            iv.setClipToOutline(true);
            iv.setImageBitmap(src);
            return iv;
        } else {
            // Fallback: Create "TM" text view
            TextView tm = new TextView(activity);
            tm.setText("TM");
            tm.setTextSize(28);
            tm.setTextColor(Color.WHITE);
            tm.setGravity(Gravity.CENTER);
            applyTypeface(tm, Typeface.BOLD);
            tm.setLayoutParams(new FrameLayout.LayoutParams(dp(70), dp(70)));

            // Add circular background
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#33FFFFFF"));
            bg.setShape(GradientDrawable.OVAL);
            bg.setStroke(dp(3), Color.parseColor("#66FFFFFF"));
            tm.setBackground(bg);
            return tm;
        }
    }

    /** Create gradient button */
    private Button createGradientButton(Context context, String text, boolean isPrimary) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setTextSize(14);
        btn.setAllCaps(false);
        btn.setTextDirection(View.TEXT_DIRECTION_RTL);
        btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        applyTypeface(btn, Typeface.BOLD);

        GradientDrawable bg = new GradientDrawable();
        // With the 44 dp height the caller sets, a 50 dp radius is more than half the height,
        // which gives the button fully rounded ends.
        bg.setCornerRadius(dp(50));

        if (isPrimary) {
            bg.setColors(new int[]{gradStart, gradEnd});
            bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            btn.setTextColor(Color.WHITE); // Always white text for gradient button
        } else {
            // Secondary button: faint translucent background, gray text
            bg.setColor(Color.parseColor("#08000000"));
            btn.setTextColor(Color.parseColor("#777777"));
        }

        btn.setBackground(bg);
        return btn;
    }

    /** Create sparkle emoji TextView */
    private TextView createSparkleEmoji(Context context) {
        TextView sparkle = new TextView(context);
        sparkle.setText("👑");
        sparkle.setTextSize(15);
        // Starts fully transparent; it first appears when startSparkleAnimation's first cycle
        // runs.
        sparkle.setAlpha(0f); // Start invisible
        sparkle.setShadowLayer(4, 0, 0, Color.parseColor("#66FFFFFF")); // Subtle glow
        return sparkle;
    }

    /** Start sparkle animation with delay */
    private void startSparkleAnimation(View sparkle, long delay) {
        // Posting through a main-looper handler keeps the animations on the UI thread whatever
        // thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());

        // One cycle is a 600 ms fade in while growing to 1.2x, a 600 ms fade out while shrinking
        // to 0.5x, then a 1000 ms pause, about 2.2 s in all.
        Runnable blink = new Runnable() {
            @Override
            public void run() {
                // Fade in
                sparkle.animate()
                        .alpha(1f)
                        .scaleX(1.2f)
                        .scaleY(1.2f)
                        .setDuration(600)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Fade out
                                sparkle.animate()
                                        .alpha(0f)
                                        .scaleX(0.5f)
                                        .scaleY(0.5f)
                                        .setDuration(600)
                                        .withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Repeat after delay
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Each cycle restarts with no delay, so the loop
                                                        // repeats with the same rhythm. It stops once the
                                                        // sparkle is no longer attached to a window.
                                                        if (!sparkle.isAttachedToWindow()) return;
                                                        startSparkleAnimation(sparkle, 0);
                                                    }
                                                }, 1000);
                                            }
                                        })
                                        .start();
                            }
                        })
                        .start();
            }
        };

        // The initial delay applies once; the first run does not check attachment, and only the
        // repeats stop when the view leaves its window.
        handler.postDelayed(blink, delay);
    }

    /** Open URL in browser */
    private void openUrl(Context ctx, String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from any context; failures, such as no
            // app to handle the address, are caught and ignored.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception e) {
            // Failed to open URL
        }
    }

    /** Clear sticky state if the dialog was shown from this activity */
    private void clearStickyIfHost(Activity hostActivity) {
        // If no host was recorded or it has been collected, last is null and nothing is cleared,
        // because callers pass a live activity.
        Activity last = STICKY.lastHost != null ? STICKY.lastHost.get() : null;
        // Identity comparison means a dismissal from an older activity leaves the state saved for
        // a newer host.
        if (last == hostActivity) {
            STICKY.shouldShow = false;
            STICKY.title = null;
            STICKY.tagline = null;
            STICKY.message = null;
            STICKY.lastHost = null;
        }
    }

    /** Re-show the dialog if previously asked */
    public static void reShowIfNeeded(Activity activity) {
        // This builds views directly, without runOnUiThread, so it must be called on the main
        // thread.
        if (STICKY.shouldShow) {
            Show helper = new Show(activity);
            helper.createAndShowDialog(activity, STICKY.title, STICKY.tagline, STICKY.message);
            // The host is updated after building, so a later close or link tap in this activity
            // clears the state; this method itself never clears it.
            STICKY.lastHost = new WeakReference<>(activity);
        }
    }

    /** Utility: check for empty strings */
    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty, so a title made only of spaces is not shown.
        return s == null || s.trim().isEmpty();
    }

    /** Convert dp to px */
    private int dp(int v) {
        // The cast truncates toward zero; for example, dp(3) at density 1.5 gives 4 px from 4.5.
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }

    /** Compute average color from a bitmap */
    private int averageColor(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        long r = 0, g = 0, b = 0;
        long count = 0;
        // Stepping about 32 times per axis bounds the work: a 192 px icon steps by 6 and reads 32
        // by 32, or 1024 pixels, while an icon narrower than 64 px is read pixel by pixel.
        int stepW = Math.max(1, w / 32);
        int stepH = Math.max(1, h / 32);
        for (int y = 0; y < h; y += stepH) {
            for (int x = 0; x < w; x += stepW) {
                int c = bmp.getPixel(x, y);
                // Pixels with alpha below 16 are skipped, so an icon's transparent margins do not
                // pull the average toward their own color values.
                if (Color.alpha(c) < 16) continue;
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                count++;
            }
        }
        // An icon with no sampled opaque pixels gets the default gradient start color, which also
        // avoids dividing by zero.
        if (count == 0) return Color.parseColor("#00d2ff");
        // The alpha channel is dropped, and Color.rgb returns an opaque color.
        return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }

    /** Darken a color by factor (0..1) */
    private int darken(int color, float factor) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // Only the brightness changes, and it is clamped to the range 0 to 1 so any factor gives a
        // valid value; hue and saturation are kept.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        return Color.HSVToColor(hsv);
    }
}
