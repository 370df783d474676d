/*
 * Builds and shows a right-to-left update prompt as a code-built Android dialog, with an app icon,
 * a title, a version row, a scrollable changelog, two action buttons and a close control. Public
 * callers pass either a combined "old → new" version string or the two versions separately. The
 * data is also saved in a static holder so that reShowIfNeeded can rebuild the same dialog on a
 * later activity. That holder is cleared when either action button is pressed on the activity it
 * last recorded. Accent colours are derived from the launcher icon before any coloured view is
 * built.
 */
package com.braroRia.Update;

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
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class UpdateDialog2 {
    /**
     * Reassigned on every createAndShowDialog call, so the button listeners dismiss whichever
     * dialog this instance built most recently.
     */
    Dialog dialog;
    private final Context context;
    private Typeface customTypeface;
    /**
     * Default gradient pair, used when no app icon bitmap can be obtained; otherwise
     * createAndShowDialog overwrites both values before building any view.
     */
    private int gradStart = Color.parseColor("#00d2ff");
    private int gradEnd = Color.parseColor("#3a7bd5");
    private static final String ASSET_FONT_PATH = "font.ttf";
    private static final String ASSET_ICON_PATH = "logo-w.png";

    // Pending dialog data, kept so the dialog can be shown again on a new host activity
    private static final SavedState STICKY = new SavedState();
    /**
     * Holds one pending dialog for the whole process, shared by all instances. lastHost is weak so
     * that the holder does not keep a destroyed activity alive.
     */
    private static class SavedState {
        boolean shouldShow = false;
        String title;
        String currentVersion;
        String newVersion;
        String message;
        String updateUrl;
        WeakReference<Activity> lastHost = null;
    }

    public UpdateDialog2(Context context) {
        this.context = context;
        this.customTypeface = loadTypefaceSafely(ASSET_FONT_PATH);
    }


    /**
     * Splits on the arrow character and strips every lowercase 'v'. For example, "v1.2 → v1.3"
     * gives "1.2" and "1.3". Input without an arrow, such as "1.2", gives current "1.2" and new
     * "?".
     */
    public void showGlassMorphismDialog(String title, String versionString, String message, String updateUrl) {
        String[] parts = versionString.split("→");
        String currentVersion = parts.length > 0 ? parts[0].replace("v", "").trim() : "?";
        String newVersion = parts.length > 1 ? parts[1].replace("v", "").trim() : "?";
        showGlassMorphismDialog(title, currentVersion, newVersion, message, updateUrl);
    }

    /**
     * Does nothing, and stores nothing, unless the constructor received an Activity. Otherwise it
     * records the data as sticky before posting the build to the UI thread, so a later
     * reShowIfNeeded can reproduce it.
     */
    public void showGlassMorphismDialog(String title, String currentVersion, String newVersion, String message, String updateUrl) {
        if (!(context instanceof Activity)) return;
        final Activity a = (Activity) context;

        STICKY.shouldShow = true;
        STICKY.title = title;
        STICKY.currentVersion = currentVersion;
        STICKY.newVersion = newVersion;
        STICKY.message = message;
        STICKY.updateUrl = updateUrl;
        STICKY.lastHost = new WeakReference<>(a);

        a.runOnUiThread(() -> createAndShowDialog(a, title, currentVersion, newVersion, message, updateUrl));
    }

    /**
     * Must run on the UI thread because it creates views directly. The icon colour is sampled
     * first, since the version badge, primary button, fallback icon and scrollbar all read
     * gradStart and gradEnd when they are built.
     */
    private void createAndShowDialog(Activity activity, String title, String currentVersion, String newVersion, String message, String updateUrl) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loadBitmapSafely(ASSET_ICON_PATH);

        Bitmap appIconBmp = getAppIconBitmap(activity);
        if (appIconBmp != null) {
            // An icon averaging to a mid blue gives that blue as gradStart, and gradEnd is the
            // same hue with brightness scaled by 0.82.
            gradStart = averageColor(appIconBmp);
            gradEnd = darken(gradStart, 0.82f);
        }

        LinearLayout main = new LinearLayout(activity);
        main.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        main.setOrientation(LinearLayout.VERTICAL);
        main.setPadding(dp(20), dp(20), dp(20), dp(16));
        // RTL direction on the content column makes child order and text start follow
        // right-to-left reading.
        main.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E6FFFFFF"));
        bg.setCornerRadius(dp(30));
        bg.setStroke(dp(1), Color.parseColor("#26FFFFFF"));
        main.setBackground(bg);


        LinearLayout iconContainer = new LinearLayout(activity);
        iconContainer.setOrientation(LinearLayout.VERTICAL);
        iconContainer.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconContainerParams = new LinearLayout.LayoutParams(-1, -2);
        iconContainerParams.setMargins(0, 0, 0, dp(12));
        iconContainer.setLayoutParams(iconContainerParams);
        iconContainer.addView(buildIconView(activity, appIconBmp));
        main.addView(iconContainer);


        if (!isEmpty(title)) {
            TextView t = new TextView(activity);
            t.setText(title.trim());
            t.setTextSize(20);
            t.setTextColor(Color.parseColor("#000000"));
            t.setTextDirection(View.TEXT_DIRECTION_RTL);
            t.setGravity(Gravity.CENTER);
            applyTypeface(t, 1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(0, 0, 0, dp(18));
            t.setLayoutParams(lp);
            main.addView(t);
        }

        if (!isEmpty(currentVersion) && !isEmpty(newVersion)) {
            main.addView(buildVersionRow(activity, currentVersion, newVersion));
        }

        if (!isEmpty(message)) {
            main.addView(buildScrollableChangelog(activity, message));
        }

        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // The button row is forced left-to-right, so the first button added sits on the left and
        // the primary button on the right, regardless of the column's RTL direction.
        buttonRow.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);

        Button btn0 = createGlassButton(activity, "لاحقاً", false);
        // Width 0 with weight 1 on both buttons splits the row evenly; the end margin here keeps a
        // gap between them.
        LinearLayout.LayoutParams btn0Params = new LinearLayout.LayoutParams(0, dp(48), 1f);
        btn0Params.setMargins(0, 0, dp(10), 0);
        btn0.setLayoutParams(btn0Params);
        btn0.setOnClickListener(view -> {
            dialog.dismiss();
            // Clears saved state only if this activity is still the recorded host, so a dismissal
            // on a stale activity leaves a newer pending dialog intact.
            clearStickyIfHost(activity);
        });

        Button btn1 = createGlassButton(activity, "تحديث الآن", true);
        btn1.setLayoutParams(new LinearLayout.LayoutParams(0, dp(48), 1f));
        // The URL is opened before dismissal; if no activity can handle it, openUrl swallows the
        // error and the dialog still closes.
        btn1.setOnClickListener(view -> {
            openUrl(activity, updateUrl);
            dialog.dismiss();
            clearStickyIfHost(activity);
        });

        buttonRow.addView(btn0);
        buttonRow.addView(btn1);
        main.addView(buttonRow);

        RelativeLayout root = buildRootLayout(activity, main);
        dialog.setContentView(root);

        // Neither an outside tap nor the system cancel path dismisses the dialog, so only the
        // buttons or the close control end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Returns true for back-key release events, consuming them; other keys fall through to
        // default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 80% of the screen width, e.g. 1080 px gives 864 px; -2 keeps the height
            // wrapping the content.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.80f), -2);
            window.setGravity(Gravity.CENTER);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.getAttributes().dimAmount = 0.80f;
        }

        // Showing a dialog on a finishing activity would attach to a dying window, so the show is
        // skipped and the state stays sticky.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    private RelativeLayout buildRootLayout(Activity activity, LinearLayout mainContent) {
        RelativeLayout container = new RelativeLayout(activity);
        // The vertical padding leaves room around the card inside the dialog window.
        container.setPadding(0, dp(40), 0, dp(40));

        container.addView(mainContent);
        // Any exception while building the close control is ignored, leaving the dialog without it
        // rather than failing the whole build.
        try {
            container.addView(createCloseButton(activity));
        } catch (Exception ignored) {
        }
        return container;
    }

    private View buildScrollableChangelog(Activity activity, String message) {
        ScrollView sv = new ScrollView(activity);
        // Weight 1 lets a long changelog take the leftover height of the column and scroll,
        // instead of pushing the buttons off the card.
        LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(-1, -2, 1f);
        svParams.setMargins(0, 0, 0, dp(16));
        sv.setLayoutParams(svParams);

        TextView t = new TextView(activity);
        t.setText(message.trim());
        t.setTextSize(14);
        t.setTextColor(Color.parseColor("#000000"));
        t.setTextDirection(View.TEXT_DIRECTION_RTL);
        t.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        t.setLineSpacing(dp(5), 1f);
        t.setPadding(dp(14), dp(12), dp(14), dp(12));
        applyTypeface(t, 0);
        t.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));

        GradientDrawable msgBg = new GradientDrawable();
        msgBg.setColor(Color.parseColor("#73F5F5F5"));
        msgBg.setCornerRadius(dp(12));
        msgBg.setStroke(dp(1), Color.parseColor("#14000000"));
        t.setBackground(msgBg);

        sv.addView(t);
        applyScrollbarColor(sv);
        return sv;
    }

    /**
     * Both version labels are positioned relative to the centred arrow's generated id, so the
     * arrow must be added and keep that id for the rules to resolve.
     */
    private RelativeLayout buildVersionRow(Activity activity, String currentVersion, String newVersion) {
        RelativeLayout layout = new RelativeLayout(activity);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        containerParams.setMargins(0, 0, 0, dp(18));
        layout.setLayoutParams(containerParams);

        TextView arrow = new TextView(activity);
        arrow.setId(View.generateViewId());
        arrow.setText("←");
        arrow.setTextSize(16);
        arrow.setTextColor(Color.parseColor("#333333"));
        applyTypeface(arrow, 0);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(-2, -2);
        arrowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        arrow.setLayoutParams(arrowParams);

        TextView oldVer = new TextView(activity);
        oldVer.setText("v" + currentVersion);
        oldVer.setTextSize(13);
        oldVer.setTextColor(Color.parseColor("#666666"));
        oldVer.setTextDirection(View.TEXT_DIRECTION_LTR);
        applyTypeface(oldVer, 0);
        RelativeLayout.LayoutParams oldVerParams = new RelativeLayout.LayoutParams(-2, -2);
        // The old version sits to the right of the arrow and the highlighted new version to its
        // left, matching a right-to-left reading order.
        oldVerParams.addRule(RelativeLayout.RIGHT_OF, arrow.getId());
        oldVerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        oldVerParams.setMarginEnd(dp(6));
        oldVer.setLayoutParams(oldVerParams);

        TextView newVer = new TextView(activity);
        newVer.setText("v" + newVersion);
        newVer.setTextSize(13);
        newVer.setTextColor(Color.parseColor("#FFFFFF"));
        newVer.setPadding(dp(10), dp(4), dp(10), dp(4));
        newVer.setTextDirection(View.TEXT_DIRECTION_LTR);
        applyTypeface(newVer, 1);

        // Captures gradStart and gradEnd at build time; later colour changes do not restyle an
        // existing badge.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{gradStart, gradEnd});
        bg.setCornerRadius(dp(12));
        newVer.setBackground(bg);

        RelativeLayout.LayoutParams newVerParams = new RelativeLayout.LayoutParams(-2, -2);
        newVerParams.addRule(RelativeLayout.LEFT_OF, arrow.getId());
        newVerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        newVerParams.setMarginStart(dp(6));
        newVer.setLayoutParams(newVerParams);

        layout.addView(arrow);
        layout.addView(oldVer);
        layout.addView(newVer);

        return layout;
    }

    /**
     * With a bitmap, a 60 dp cropped image is shown. Without one, a gradient tile with an emoji
     * takes its place.
     */
    private View buildIconView(Activity activity, Bitmap pNgLogo) {
        if (pNgLogo != null) {
            ImageView iv = new ImageView(activity);
            iv.setLayoutParams(new LinearLayout.LayoutParams(dp(60), dp(60)));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(pNgLogo);
            return iv;
        } else {
            TextView li = new TextView(activity);
            li.setText("💎");
            li.setTextSize(32);
            li.setGravity(Gravity.CENTER);
            applyTypeface(li, 0);
            li.setLayoutParams(new LinearLayout.LayoutParams(dp(60), dp(60)));
            GradientDrawable lbg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{gradStart, gradEnd});
            lbg.setCornerRadius(dp(16));
            li.setBackground(lbg);
            return li;
        }
    }

    private void applyScrollbarColor(ScrollView sv) {
        // The scrollbar thumb drawable setter exists only from API 29, so older devices keep the
        // default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(gradStart);
            gd.setCornerRadius(8f);
            sv.setVerticalScrollbarThumbDrawable(gd);
        }
    }

    /**
     * The style value is a Typeface style constant: 0 is normal and 1 is bold. Without the asset
     * font, the view's current typeface is restyled.
     */
    private void applyTypeface(TextView tv, int style) {
        if (customTypeface != null) {
            tv.setTypeface(customTypeface, style);
        } else {
            tv.setTypeface(tv.getTypeface(), style);
        }
    }

    /**
     * Returns null when the asset is missing or unreadable; callers then fall back to the default
     * typeface.
     */
    private Typeface loadTypefaceSafely(String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null on any failure; the finally block closes the stream whether decoding succeeded
     * or not.
     */
    private Bitmap loadBitmapSafely(String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Bitmap-backed icons are returned as is. Other drawables, such as adaptive icons, are drawn
     * onto a new ARGB canvas. Size is clamped to at least 1×1 because intrinsic sizes can be -1.
     */
    public static Bitmap getAppIconBitmap(Context context) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getPackageName());
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }

            Bitmap bitmap = Bitmap.createBitmap(
                    Math.max(icon.getIntrinsicWidth(), 1),
                    Math.max(icon.getIntrinsicHeight(), 1),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        } catch (Exception ignored) {
            return null;
        }
    }

    private int averageColor(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        long r = 0, g = 0, b = 0, count = 0;
        // Samples about a 32×32 grid. A 256×256 icon uses step 8, giving 1024 samples; a 100×10
        // icon uses stepX 3 and stepY 1.
        int stepX = Math.max(1, w / 32);
        int stepY = Math.max(1, h / 32);

        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int c = bitmap.getPixel(x, y);
                // Nearly transparent pixels (alpha below 16) are skipped, so an icon's empty
                // corners do not pull the average towards black.
                if (Color.alpha(c) < 16) continue;
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                count++;
            }
        }
        // Falls back to the default start colour when every sampled pixel was skipped.
        if (count == 0) return Color.parseColor("#00d2ff");
        return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }

    private int darken(int color, float fraction) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // Scales only the HSV value, clamped to 0–1. For example, value 0.9 with fraction 0.82
        // becomes 0.738, keeping hue and saturation.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * fraction));
        return Color.HSVToColor(hsv);
    }

    private Button createGlassButton(Context context, String text, boolean isPrimary) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setTextSize(15);
        btn.setAllCaps(false);
        btn.setTextDirection(View.TEXT_DIRECTION_RTL);
        btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        applyTypeface(btn, 1);

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(50));

        // The primary button shares the left-to-right accent gradient with the version badge; the
        // secondary one gets a faint translucent fill and dark text.
        if (isPrimary) {
            bg.setColors(new int[]{gradStart, gradEnd});
            bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            btn.setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.parseColor("#07000000"));
            btn.setTextColor(Color.parseColor("#333333"));
        }

        btn.setBackground(bg);
        return btn;
    }

    private ImageView createCloseButton(Activity activity) {
        ImageView closeBtn = new ImageView(activity);
        // The 28 dp circle is pinned to the container's top-left corner, overlapping the card
        // padding, and its elevation draws it above the card.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dpToPx(28), dpToPx(28));
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.setMargins(dpToPx(8), dpToPx(8), 0, 0);
        closeBtn.setLayoutParams(p);

        GradientDrawable circle = new GradientDrawable();
        circle.setColor(Color.WHITE);
        circle.setShape(GradientDrawable.OVAL);
        closeBtn.setBackground(circle);
        closeBtn.setElevation(dpToPx(10));
        closeBtn.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

        closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeBtn.setColorFilter(Color.GRAY);
        closeBtn.setOnClickListener(new CloseButtonListener(this));
        return closeBtn;
    }

    private void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start even when the given context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts density-independent pixels by truncation. At density 2.75, dp(20) gives 55 px.
     */
    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
    private int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Whitespace-only strings count as empty, so a blank title or message hides its section.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void clearStickyIfHost(Activity activity) {
        // Identity comparison with the weakly held host; a collected host reads as null and never
        // matches a live activity.
        Activity host = STICKY.lastHost != null ? STICKY.lastHost.get() : null;
        if (host == activity) {
            STICKY.shouldShow = false;
            STICKY.title = STICKY.currentVersion = STICKY.newVersion = STICKY.message = STICKY.updateUrl = null;
            STICKY.lastHost = null;
        }
    }

    /**
     * Must be called on the UI thread, since it builds the dialog directly rather than posting. It
     * rebuilds from saved values on the given activity and then records that activity as the new
     * host, so its buttons can clear the state.
     */
    public static void reShowIfNeeded(Activity activity) {
        if (!STICKY.shouldShow) return;
        new UpdateDialog2(activity).createAndShowDialog(activity, STICKY.title, STICKY.currentVersion, STICKY.newVersion, STICKY.message, STICKY.updateUrl);
        STICKY.lastHost = new WeakReference<>(activity);
    }
}
