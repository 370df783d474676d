/*
 * Builds and shows a non-cancelable update dialog entirely in code: a rounded card with an icon, a
 * title, an old-to-new version row, a message body and one button that opens the update link. The
 * overload that takes one version string splits "vX → vY" and delegates to the five-string
 * overload. That overload records every argument in the static STICKY state and posts dialog
 * construction to the UI thread. reShowIfNeeded rebuilds the same dialog from STICKY for another
 * activity, and the button clears STICKY only when pressed in the last recorded host. Gradient
 * colors come from the average color of an asset bitmap when it decodes, otherwise from two fixed
 * defaults.
 */
package com.rentatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Each instance holds a context, a font and gradient colors; the state that must outlive an
 * instance and its activity lives in the static STICKY.
 */
public class UpdateDialogHelper {

    // ════════════════════════════════════════════════
    //  SECTION 1: CONSTANTS
    // ════════════════════════════════════════════════
    // ملفات الأصول
    private static final String ASSET_FONT_PATH    = "font.ttf";
    private static final String ASSET_ICON_PATH    = "logo-w.png";

    // ── لتذكّر آخر ديالوج وإعادة إظهاره
    private static class SavedState {
        /**
         * Set when a dialog is requested and reset only by clearStickyIfHost; reShowIfNeeded looks
         * at nothing else when deciding to rebuild.
         */
        boolean shouldShow = false;
        /**
         * Held weakly so the saved state does not keep a destroyed activity alive;
         * clearStickyIfHost compares it to the clicking activity by identity.
         */
        WeakReference<Activity> lastHost = null;
        String title, currentVersion, newVersion, message, updateUrl;
    }
    /**
     * One instance shared by every helper in the process, so the last requested dialog survives
     * both the helper and the activity that created it.
     */
    private static final SavedState STICKY = new SavedState();

    // ════════════════════════════════════════════════
    //  SECTION 2: FIELDS
    // ════════════════════════════════════════════════
    private final Context context;
    /**
     * Replaced with a new Dialog on every createAndShowDialog call.
     */
    private Dialog dialog;
    /**
     * Null when the font asset fails to load; applyTypeface then keeps each view's own typeface
     * and changes only its style.
     */
    private Typeface customTypeface; // ← خط واحد فقط

    /**
     * Defaults used when the icon bitmap does not decode; createAndShowDialog overwrites both
     * before any view is built, because views copy these values when they are built.
     */
    private int gradStart = Color.parseColor("#00d2ff");
    private int gradEnd   = Color.parseColor("#3a7bd5");

    /**
     * The font is loaded once per instance; the show methods only act when this context is also an
     * Activity.
     */
    public UpdateDialogHelper(Context context) {
        this.context = context;
        customTypeface = loadTypefaceSafely(ASSET_FONT_PATH); // ← تحميل خط واحد
    }

    // ════════════════════════════════════════════════
    //  SECTION 3: PUBLIC API
    // ════════════════════════════════════════════════

    /**
     * يستقبل نسخة بالبنية "vX → vY".
     */
    public void showGlassMorphismDialog(String title, String version, String body, String updateUrl) {
        // Example: "v1.2 → v1.5" splits into "v1.2 " and " v1.5", giving "1.2" and "1.5". Without
        // an arrow the second part is "?", and an empty string gives an empty old version, which
        // then hides the version row. replace removes every "v" in a part, not just a leading one.
        String[] splits = version.split("→");
        String oldVer = splits.length > 0 ? splits[0].replace("v", "").trim() : "?";
        String newVer = splits.length > 1 ? splits[1].replace("v", "").trim() : "?";
        showGlassMorphismDialog(title, oldVer, newVer, body, updateUrl);
    }

    /**
     * يعرض الحوار ويحفظ حالته لإعادة إظهاره لاحقًا.
     */
    public void showGlassMorphismDialog(String title, String currentVersion, String newVersion, String message, String updateUrl) {
        // A non-Activity context makes the call a no-op, and STICKY is left unchanged as well.
        if (!(context instanceof Activity)) return;
        final Activity activity = (Activity) context;

        // حفظ الحالة الأخيرة
        STICKY.shouldShow   = true;
        STICKY.title        = title;
        STICKY.currentVersion= currentVersion;
        STICKY.newVersion   = newVersion;
        STICKY.message      = message;
        STICKY.updateUrl    = updateUrl;
        STICKY.lastHost     = new WeakReference<>(activity);

        // State is saved before construction is posted, so reShowIfNeeded can rebuild it.
        // runOnUiThread runs the lambda immediately when the caller is already on the UI thread.
        activity.runOnUiThread(() -> createAndShowDialog(activity, title, currentVersion, newVersion, message, updateUrl));
    }

    /**
     * يعيد إظهار آخر ديالوج محفوظ إن كان shouldShow=true.
     */
    public static void reShowIfNeeded(Activity activity) {
        // Rebuilds from whatever state was last saved, whichever activity saved it. A fresh helper
        // binds its font and context to the new activity. Nothing is posted here, so the caller is
        // expected to be on the UI thread.
        if (STICKY.shouldShow) {
            new UpdateDialogHelper(activity).createAndShowDialog(
                    activity,
                    STICKY.title, STICKY.currentVersion, STICKY.newVersion,
                    STICKY.message, STICKY.updateUrl
            );
            // Re-pointing the host makes only the new activity's button press clear the state; a
            // press in an earlier activity no longer matches.
            STICKY.lastHost = new WeakReference<>(activity);
        }
    }

    // ════════════════════════════════════════════════
    //  SECTION 4: PRIVATE IMPLEMENTATION
    // ─ لا تحوي منطقًا تجاريًا، فقط عرض وتحميل. ─
    // ════════════════════════════════════════════════

    private void createAndShowDialog(Activity activity,
                                     String title,
                                     String oldVersion,
                                     String newVersion,
                                     String body,
                                     String updateUrl) {

        dialog = new Dialog(activity);
        // Must come before setContentView, which happens further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Decoded from assets. The result drives the gradient colors and the icon; null on any
        // failure.
        Bitmap compulsoryBmp = loadBitmapSafely("Compulsory.png"); // أيقونة محلية، ويُشتق التدرّج من ألوانها
        if (compulsoryBmp != null) {
            // Example: an average of rgb(100,150,200) becomes the start color, and scaling its HSV
            // value by 0.82 gives an end color of about rgb(82,123,164).
            int avg = averageColor(compulsoryBmp);
            gradStart = avg;
            gradEnd   = darken(avg, 0.82f);
        }

        LinearLayout cardView = new LinearLayout(activity);
        // RelativeLayout parameters because the card's parent is the RelativeLayout root from
        // buildRootLayout.
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        cardView.setOrientation(LinearLayout.VERTICAL);
        cardView.setPadding(dp(20), dp(20), dp(20), dp(16));
        // Right-to-left layout so the card's rows start from the right edge.
        cardView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL); // اتجاه عربي

        // خلفية زجاجية
        GradientDrawable cardBg = new GradientDrawable();
        // A mostly opaque white fill with a faint white stroke gives the translucent card look
        // over the dimmed window.
        cardBg.setColor(Color.parseColor("#E6FFFFFF"));
        cardBg.setCornerRadius(dp(30));
        cardBg.setStroke(dp(1), Color.parseColor("#26FFFFFF"));
        cardView.setBackground(cardBg);

        // ── قسم الأيقونة ──
        LinearLayout iconSection = new LinearLayout(activity);
        iconSection.setOrientation(LinearLayout.VERTICAL);
        iconSection.setGravity(Gravity.CENTER);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(-1, -2);
        iconLP.setMargins(0, 0, 0, dp(12));
        iconSection.setLayoutParams(iconLP);
        // Passing the same bitmap avoids a second asset read; null selects the glyph fallback.
        View iconView = buildIconView(activity, compulsoryBmp);
        iconSection.addView(iconView);
        cardView.addView(iconSection);

        // ── العنوان ─
        if (!isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title.trim());
            titleView.setTextSize(20f);
            titleView.setTextColor(Color.parseColor("#000000"));
            titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
            titleView.setGravity(Gravity.CENTER);
            applyTypeface(titleView, Typeface.BOLD);
            LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(-1, -2);
            titleLP.setMargins(0, 0, 0, dp(18));
            titleView.setLayoutParams(titleLP);
            cardView.addView(titleView);
        }

        // ── صفّ النسخ ─
        if (!isEmpty(oldVersion) && !isEmpty(newVersion)) {
            RelativeLayout versionRow = buildVersionRow(activity, oldVersion, newVersion);
            cardView.addView(versionRow);
        }

        // ── الجسم ─
        if (!isEmpty(body)) {
            TextView bodyView = new TextView(activity);
            bodyView.setText(body.trim());
            bodyView.setTextSize(14f);
            bodyView.setTextColor(Color.parseColor("#000000"));
            bodyView.setTextDirection(View.TEXT_DIRECTION_RTL);
            bodyView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // Extra line spacing in pixels, with the multiplier left at 1.
            bodyView.setLineSpacing(dp(3), 1f);

            int bodyPad = dp(14);
            bodyView.setPadding(bodyPad, dp(12), dp(14), dp(12));
            applyTypeface(bodyView, Typeface.NORMAL);
            LinearLayout.LayoutParams bodyLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            bodyLP.setMargins(0, 0, 0, dp(18));
            bodyView.setLayoutParams(bodyLP);

            GradientDrawable bodyBg = new GradientDrawable();
            bodyBg.setColor(Color.parseColor("#73F5F5F5"));
            bodyBg.setCornerRadius(dp(12));
            bodyBg.setStroke(dp(1), Color.parseColor("#14000000"));
            bodyView.setBackground(bodyBg);

            cardView.addView(bodyView);
        }

        // ── الأزرار ─
        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        buttonRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // The only button, styled as primary, so its background uses the gradient colors computed
        // above.
        Button laterButton = createGlassButton(activity, "تحديث الآن", true);
        // Zero width with weight 1 lets the single button fill the row.
        LinearLayout.LayoutParams laterLP = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1f
        );
        laterButton.setLayoutParams(laterLP);
        // The click opens the link and then clears the sticky state; the dialog itself is left
        // showing.
        laterButton.setOnClickListener(v -> {
            openUrl(activity, updateUrl);
            // Clears only when this activity is still the recorded host, so a click in a stale
            // activity leaves the state for the current one.
            clearStickyIfHost(activity);
        });
        buttonRow.addView(laterButton);

        cardView.addView(buttonRow);

        // ── الحاوي ─
        RelativeLayout container = buildRootLayout(activity, cardView);
        dialog.setContentView(container);
        // With both cancel paths off, the dialog cannot be closed by tapping outside or pressing
        // back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Back is consumed on key-up; key-down is not consumed, but setCancelable(false) already
        // stops it from cancelling.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // زر الرجوع لا يغلق الحوار
                return true;
            }
            return false;
        });

        Window win = dialog.getWindow();
        if (win != null) {
            // A transparent window background lets the card's rounded corners show through.
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Example: a 1080-pixel-wide screen gives a 972-pixel dialog.
            int w = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.90f);
            win.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.CENTER);
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = win.getAttributes();
            // Set on the live attributes object, together with the dim flag above, to darken the
            // activity behind.
            lp.dimAmount = 0.80f;
        }

        // Skips showing while the activity is finishing; the dialog is still built and stored in
        // the field.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    // ════════════════════════════════════════════════
    //  SECTION 5: UI BUILDING HELPERS
    // ────────────────────────────────────────────────

    private ImageView createCloseButton(Activity activity) {
        // A 28dp white circle with a close icon, pinned to the root's top-left corner and raised
        // above the card.
        ImageView btn = new ImageView(activity);
        // dpToPx and dp compute the same value.
        int sizePx = dpToPx(28);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizePx, sizePx);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  // الزاوية العلوية اليسرى
        lp.setMargins(dpToPx(8), dpToPx(8), 0, 0);
        btn.setLayoutParams(lp);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setShape(GradientDrawable.OVAL);
        btn.setBackground(bg);
        btn.setElevation(dpToPx(10));
        int pad = dpToPx(5);
        btn.setPadding(pad, pad, pad, pad);
        btn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        btn.setColorFilter(0xFF888F88);
        return btn;
    }

    private View buildIconView(Activity activity, Bitmap bmp) {
        // 60dp square in both branches.
        int px = dp(60);
        if (bmp != null) {
            ImageView iv = new ImageView(activity);
            iv.setLayoutParams(new LinearLayout.LayoutParams(px, px));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(bmp);
            return iv;
        } else {
            // Fallback when no bitmap decoded: a glyph on a diagonal gradient built from the
            // current colors.
            TextView tv = new TextView(activity);
            tv.setText("💎");
            tv.setTextSize(32f);
            tv.setGravity(Gravity.CENTER);
            applyTypeface(tv, Typeface.NORMAL);
            tv.setLayoutParams(new LinearLayout.LayoutParams(px, px));
            GradientDrawable bg = new GradientDrawable();
            bg.setColors(new int[]{gradStart, gradEnd});
            bg.setOrientation(GradientDrawable.Orientation.TL_BR);
            bg.setCornerRadius(dp(16));
            tv.setBackground(bg);
            return tv;
        }
    }

    private RelativeLayout buildVersionRow(Activity activity, String oldVer, String newVer) {
        RelativeLayout row = new RelativeLayout(activity);
        LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLP.setMargins(0, 0, 0, dp(18));
        row.setLayoutParams(rowLP);

        // ─ سهم في وسط الصف بين النسختين
        TextView arrowLeft = new TextView(activity);
        // A generated id is required so the RIGHT_OF and LEFT_OF rules below can reference the
        // arrow.
        arrowLeft.setId(View.generateViewId());
        arrowLeft.setText("←");
        arrowLeft.setTextSize(16f);
        arrowLeft.setTextColor(Color.parseColor("#333333"));
        applyTypeface(arrowLeft, Typeface.NORMAL);
        RelativeLayout.LayoutParams arrowLLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        arrowLLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        arrowLeft.setLayoutParams(arrowLLP);

        // ─ الإصدار القديم
        TextView oldVerView = new TextView(activity);
        oldVerView.setText("v" + oldVer);
        oldVerView.setTextSize(13f);
        oldVerView.setTextColor(Color.parseColor("#666666"));
        oldVerView.setTextDirection(View.TEXT_DIRECTION_LTR);
        applyTypeface(oldVerView, Typeface.NORMAL);
        RelativeLayout.LayoutParams oldLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The old version sits right of the arrow and the new badge left of it, so reading right
        // to left gives old, then arrow, then new.
        oldLP.addRule(RelativeLayout.RIGHT_OF, arrowLeft.getId());
        oldLP.addRule(RelativeLayout.CENTER_VERTICAL);
        oldLP.setMarginEnd(dp(6));
        oldVerView.setLayoutParams(oldLP);

        // ─ الإصدار الجديد (بادج بتدرّج)
        TextView newVerView = new TextView(activity);
        newVerView.setText("v" + newVer);
        newVerView.setTextSize(13f);
        newVerView.setTextColor(Color.WHITE);
        newVerView.setPadding(dp(10), dp(4), dp(10), dp(4));
        newVerView.setTextDirection(View.TEXT_DIRECTION_LTR);
        applyTypeface(newVerView, Typeface.BOLD); // ← Bold

        GradientDrawable newVerBg = new GradientDrawable();
        // Horizontal gradient copied from the fields at build time; later color changes do not
        // affect this badge.
        newVerBg.setColors(new int[]{gradStart, gradEnd});
        newVerBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        newVerBg.setCornerRadius(dp(12));
        newVerView.setBackground(newVerBg);

        RelativeLayout.LayoutParams newLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        newLP.addRule(RelativeLayout.LEFT_OF, arrowLeft.getId());
        newLP.addRule(RelativeLayout.CENTER_VERTICAL);
        newLP.setMarginStart(dp(6));
        newVerView.setLayoutParams(newLP);

        // ─ بناء الصف
        row.addView(arrowLeft);
        row.addView(oldVerView);
        row.addView(newVerView);
        return row;
    }

    /**
     * Only the primary style is used in this class; the other branch gives a faint grey
     * background.
     */
    private Button createGlassButton(Context ctx, String label, boolean isPrimary) {
        Button btn = new Button(ctx);
        btn.setText(label);
        btn.setTextSize(15f);
        btn.setAllCaps(false);
        btn.setTextDirection(View.TEXT_DIRECTION_RTL);
        btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        applyTypeface(btn, Typeface.BOLD);

        GradientDrawable bg = new GradientDrawable();
        // A radius larger than the button's half-height gives a pill shape.
        bg.setCornerRadius(dp(50));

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

    private RelativeLayout buildRootLayout(Activity activity, LinearLayout cardView) {
        RelativeLayout root = new RelativeLayout(activity);
        // Vertical padding leaves room around the card inside the wrap-content window.
        int pad = dp(40);
        root.setPadding(0, pad, 0, pad);

        // The card is added first so the close button, added later, draws on top of it.
        root.addView(cardView);

        // Any exception while building the close button is swallowed, and the dialog shows without
        // it.
        try {
            ImageView closeBtn = createCloseButton(activity);
            root.addView(closeBtn);
        } catch (Exception e) { }

        return root;
    }

    // ════════════════════════════════════════════════
    //  SECTION 6: UTILITIES & ASSETS
    // ════════════════════════════════════════════════

    private void openUrl(Context ctx, String url) {
        try {
            // Any failure, including no app able to handle the link, is swallowed, and the user
            // sees no error.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required when the context is not an activity; CLEAR_TOP is added
            // alongside it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(i);
        } catch (Exception e) {
            // لا نقطع التدفق ولا نعطل الآلة.
        }
    }

    private void clearStickyIfHost(Activity activity) {
        // A cleared or garbage-collected reference yields null, which matches no activity.
        Activity host = STICKY.lastHost != null ? STICKY.lastHost.get() : null;
        if (host == activity) {
            // امسح آخر ديالوج محفوظ
            STICKY.shouldShow = false;
            STICKY.title = null;
            STICKY.currentVersion = null;
            STICKY.newVersion = null;
            STICKY.message = null;
            STICKY.updateUrl = null;
            STICKY.lastHost = null;
        }
    }

    // ── طبقة تحميل الأيقونة ─
    private Bitmap loadBitmapSafely(String path) {
        Bitmap ret = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            // decodeStream returns null for undecodable data; the stream is closed in every case.
            ret = BitmapFactory.decodeStream(is);
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }

    // ── طبقة تحليل اللون ─
    private int averageColor(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        long R = 0, G = 0, B = 0, N = 0;
        // Samples a grid of about 32 by 32. Example: 200×100 gives steps of 6 and 3, or 34×34
        // samples; sides under 32 pixels use step 1.
        int stepX = Math.max(1, w / 32), stepY = Math.max(1, h / 32);
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int px = bmp.getPixel(x, y);
                // Pixels with alpha below 16 are skipped so transparent areas do not count toward
                // the average.
                if (Color.alpha(px) < 16) continue;
                R += Color.red(px); G += Color.green(px); B += Color.blue(px); N += 1;
            }
        }
        // A fully transparent bitmap falls back to the default start color.
        if (N == 0) return Color.parseColor("#00d2ff");
        // Channel sums are longs, and integer division truncates each average.
        return Color.rgb((int)(R/N), (int)(G/N), (int)(B/N));
    }

    private int darken(int color, float f) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // Clamped so factors above 1 cannot push the value past full brightness.
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * f));
        return Color.HSVToColor(hsv);
    }

    // ── DP Helpers & Utils ─
    private int dp(int v) {
        // Truncates. Example: 20dp at density 2.75 gives 55 pixels.
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }
    private int dpToPx(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }
    private static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }

    private Typeface loadTypefaceSafely(String name) {
        try {
            // A missing or unreadable font asset throws, which becomes null here.
            return Typeface.createFromAsset(context.getAssets(), name);
        } catch (Exception e) {
            return null;
        }
    }

    /** يطبّق الخط المخصص إن وُجد، وإلا يغيّر النمط فقط على الخط الحالي. */
    private void applyTypeface(TextView txt, int style) {
        if (customTypeface != null) {
            txt.setTypeface(customTypeface, style);
        } else {
            txt.setTypeface(txt.getTypeface(), style);
        }
    }
}
