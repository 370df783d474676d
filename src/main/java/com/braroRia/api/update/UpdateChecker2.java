package com.braroRia.api.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    public static final Object[] state = new Object[4];

    public UpdateChecker2(Activity activity)
    {
        state[0] = activity;
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                state[3] = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.PackageInfoFlags.of(0L));
            } else {
                state[3] = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            state[3] = new PackageInfo();
        }
    }

    public static void checkForUpdates(Activity activity) {
        UpdateChecker2 checker = new UpdateChecker2(activity);
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        PackageInfo packageInfo = (PackageInfo) state[3];
        // Get the last lastUpdateTime if saved, otherwise use 'default' value
        long lastInstalled = sharedPreferences.getLong("lastInstalled", packageInfo.lastUpdateTime - 69L);
        if (lastInstalled != packageInfo.lastUpdateTime) {
            String url = "https://update-server.example";
            requestUpdateInfo(activity, url, checker);
        }
    }

    public static void requestUpdateInfo(Activity activity, CharSequence url, UpdateChecker2 checker) {
        // Request a JsonObject response from the provided URL
        JsonRequest jsonObjectRequest = new JsonRequest(
                // Request method (GET)
                0,
                // The url where we want to request a json response from
                url.toString(),
                // No request body
                null,
                // The response listener provides a callback in which the request
                // Can be handled according to their meaning
                (response) -> handleResponse(activity, checker, response),
                // The error listener handles all error events from the request
                // async calls
                UpdateChecker2::logRequestError
        );
        // adds/pushes the created request to the provider's queue which will handle
        // communication stuff
        RequestQueueProvider.getRequestQueue(activity).add(jsonObjectRequest);
    }

    public static void handleResponse(Activity activity, UpdateChecker2 checker, JSONObject response) {
        try {
            Log.i(EncodedStrings.decode(301161974079812634L), response.toString(2));
        } catch (JSONException e) {
            Log.e("Updater", Log.getStackTraceString(e));
        }
        try {
            String packageName = response.getString(EncodedStrings.decode(301161905360335898L));
            String serverVersionCode = response.getString("version code");
            String serverVersionName = response.getString("version name");
            if (!packageName.equals(activity.getPackageName())) return;
            Log.d("Updater", "App found in database");
            state[2] = response;
            long serverVersionCodeLong = Long.parseLong(serverVersionCode);
            PackageInfo packageInfo = (PackageInfo) state[3];
            long appVersionCode;
            if (Build.VERSION.SDK_INT >= 28)
                appVersionCode = VersionCodes.getLongVersionCode(packageInfo);
            else
                appVersionCode = packageInfo.versionCode;
            Log.i("Server Version Code", String.valueOf(serverVersionCodeLong));
            Log.i("App Version Code", String.valueOf(appVersionCode));
            Log.i("Server Version Name", serverVersionName);
            Log.i("App Version Name", packageInfo.versionName);
            if (serverVersionCodeLong < appVersionCode) return;
            if (serverVersionCodeLong == appVersionCode && serverVersionName.equals(packageInfo.versionName)) return;
            Log.i("Updater", "Update Available!");
        } catch (JSONException e) {
            Log.e("Updater", Log.getStackTraceString(e));
            showError(activity, e);
            return;
        }
        try {
            checker.showDialog();
        } catch (Exception e) {
            Log.e(EncodedStrings.decode(301161200985699354L), e.toString());
            showError(activity, e);
        }
    }

    public static void showError(Activity activity, Exception e) {
        new AlertDialog.Builder(
                activity, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Error")
                .setMessage(Log.getStackTraceString(e))
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> {
                    dialog.dismiss();
                });
    }

    public static void logRequestError(RequestError error) {
        Log.e("Updater", Log.getStackTraceString(error));
    }

    public Typeface loadTypeface(String fontFile, boolean isBold) {
        Activity activity = (Activity) state[0];
        try {
            AssetManager assets = activity.getAssets();
            return Typeface.createFromAsset(assets, fontFile);
        } catch (Throwable e) {
            return Typeface.create(Typeface.SANS_SERIF, isBold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int dpToPx(Resources res, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }

    public UpdateChecker2 showDialog() {
        // Ensure state[0] is an Activity
        Activity activity = (Activity) state[0];

        // Create an AlertDialog with a custom theme
        state[1] = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth).create();
        AlertDialog dialog = (AlertDialog) state[1];
        LinearLayout rootLayout = new LinearLayout(activity); // Root layout for the dialog
        LinearLayout textLayout = new LinearLayout(activity); // Layout for text views
        LinearLayout buttonLayout = new LinearLayout(activity); // Layout for buttons
        FrameLayout rightRootLayout = new FrameLayout(activity); // Layout to center the image on the right
        FrameLayout leftRootLayout = new FrameLayout(activity); // Layout for the spacer view on the left
        CheckBox checkBoxDontShowAgain = new CheckBox(activity); // Checkbox for "Don't show again"
        ImageView imageView = new ImageView(activity); // ImageView for the app logo
        TextView textViewTitle = new TextView(activity); // TextView for the title
        TextView textViewMessage = new TextView(activity); // TextView for the message
        TextView safeBottomLeftButton = new TextView(activity); // Spacer for layout balance
        TextView bottomLeftButton = new TextView(activity); // Button for "Update"
        TextView bottomRightButton = new TextView(activity); // Button for "Not Now"

        // Load custom fonts for title, message, and buttons
        Typeface titleFont = loadTypeface(Strings.TITLE_FONT_FILE_NAME, true);
        Typeface messageFont = loadTypeface(Strings.MESSAGE_FONT_FILE_NAME, false);
        Typeface buttonFont = loadTypeface(Strings.BUTTON_FONT_FILE_NAME, true);

        // Calculate margins and paddings in pixels
        int buttonMargin = dpToPx(activity.getResources(), 15);
        int buttonPadding = dpToPx(activity.getResources(), 8);

        // Set dialog window properties
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Create background with rounded corners for the root layout
        GradientDrawable rootBackground = new GradientDrawable();
        rootBackground.setColor(Colors.BACKGROUND_COLOR); // Set background color
        rootBackground.setCornerRadius(20); // Corner radius in pixels

        // Apply padding to the root layout
        int rootPadding = dpToPx(activity.getResources(), 12);
        rootLayout.setPadding(rootPadding, dpToPx(activity.getResources(), 15), rootPadding, dpToPx(activity.getResources(), 15));
        rootLayout.setBackground(rootBackground);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Middle layout configuration
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                0, // Width set to 0
                ViewGroup.LayoutParams.WRAP_CONTENT, // Height based on content
                1f // Weight to distribute space
        );
        int leftPadding = dpToPx(activity.getResources(), 8);
        int topPadding = dpToPx(activity.getResources(), 3);
        textLayout.setGravity(Gravity.CENTER); // Center content
        textLayout.setOrientation(LinearLayout.VERTICAL); // Vertical orientation
        textLayout.setPadding(leftPadding, topPadding, leftPadding, 0); // Set padding
        textLayout.setLayoutParams(textLayoutParams); // Apply layout parameters
        buttonLayout.setPadding(0, dpToPx(activity.getResources(), 10), 0, 0);

        AlertDialog finalDialog = dialog;

        // Configure checkbox
        int padding = dpToPx(activity.getResources(), 8);
        checkBoxDontShowAgain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkBoxDontShowAgain.setTextColor(Colors.TEXT_COLOR_SECONDARY);
        checkBoxDontShowAgain.setTypeface(buttonFont);
        checkBoxDontShowAgain.setPadding(padding, 0, padding, 0);
        checkBoxDontShowAgain.setLayoutDirection(checkBoxDontShowAgain.getTextDirection());
        checkBoxDontShowAgain.setButtonTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Colors.TEXT_COLOR_SECONDARY,
                        Colors.LEFT_BUTTON_BACKGROUND_COLOR
                }
        ));

        // Configure the empty view for layout adjustments
        int safePadding = dpToPx(activity.getResources(), 2);
        int safePaddingTB = dpToPx(activity.getResources(), 0);
        safeBottomLeftButton.setPadding(safePadding, safePaddingTB, safePadding, safePaddingTB);
        safeBottomLeftButton.setTextColor(Colors.TEXT_COLOR_PRIMARY);
        safeBottomLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        safeBottomLeftButton.setTypeface(Typeface.SANS_SERIF);
        safeBottomLeftButton.setText(new String(new char[]{}));

        // Configure the app logo image view
        int imageSize = dpToPx(activity.getResources(), 25);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize, imageSize);
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Configure title text view
        int topSpacing = dpToPx(activity.getResources(), 6);
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textViewTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textViewTitle.setTextColor(Colors.TEXT_COLOR_PRIMARY);
        textViewTitle.setTextDirection(TextView.TEXT_DIRECTION_ANY_RTL);
        int style = Typeface.NORMAL;
        if (!titleFont.isBold()) style = Typeface.BOLD;
        textViewTitle.setTypeface(titleFont, style);
        textViewTitle.setPadding(0, 0, 0, topSpacing);

        // Configure message text view
        int messageBottomSpacing = dpToPx(activity.getResources(), 8);
        textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textViewMessage.setTextColor(Colors.TEXT_COLOR_SECONDARY);
        textViewMessage.setTypeface(messageFont);
        textViewMessage.setTextDirection(TextView.TEXT_DIRECTION_ANY_RTL);
        textViewMessage.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textViewMessage.setPadding(0, 0, 0, messageBottomSpacing);

        // Configure left button layout
        LinearLayout.LayoutParams leftRightButtonLayoutParams = new LinearLayout.LayoutParams(
                0, // Width set to 0
                ViewGroup.LayoutParams.WRAP_CONTENT, // Height based on content
                1f // Weight to distribute space
        );

        // Configure bottom left button
        GradientDrawable leftButtonBackground = new GradientDrawable();
        leftButtonBackground.setColor(Colors.LEFT_BUTTON_BACKGROUND_COLOR); // Set background color
        leftButtonBackground.setCornerRadius(15); // Set corner radius
        bottomLeftButton.setBackground(leftButtonBackground);
        bottomLeftButton.setLayoutParams(leftRightButtonLayoutParams); // Apply layout parameters
        bottomLeftButton.setId(1); // Set unique ID
        bottomLeftButton.setTextDirection(TextView.TEXT_DIRECTION_ANY_RTL); // RTL if any strong RTL character
        bottomLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // Set text size
        bottomLeftButton.setTextColor(Colors.LEFT_BUTTON_TEXT_COLOR); // Set text color
        bottomLeftButton.setTypeface(buttonFont);
        bottomLeftButton.setPadding(0, buttonPadding, 0, buttonPadding); // Set padding
        bottomLeftButton.setGravity(Gravity.CENTER);

        // Configure bottom right button
        LinearLayout.LayoutParams rightButtonLayoutParams = new LinearLayout.LayoutParams(
                0, // Width set to 0
                ViewGroup.LayoutParams.WRAP_CONTENT, // Height based on content
                1f // Weight to distribute space
        );
        rightButtonLayoutParams.setMargins(0, 0, buttonMargin, 0); // Add margins
        GradientDrawable rightButtonBackground = new GradientDrawable();
        rightButtonBackground.setColor(Colors.BACKGROUND_COLOR); // Set background color
        rightButtonBackground.setStroke(3, Colors.RIGHT_BUTTON_STROKE_COLOR); // Set stroke
        bottomLeftButton.setTextDirection(TextView.TEXT_DIRECTION_ANY_RTL); // RTL if any strong RTL character
        rightButtonBackground.setCornerRadius(15); // Set corner radius
        bottomRightButton.setBackground(rightButtonBackground);
        bottomRightButton.setLayoutParams(rightButtonLayoutParams); // Apply layout parameters
        bottomRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // Set text size
        bottomRightButton.setTextColor(Colors.RIGHT_BUTTON_TEXT_COLOR); // Set text color
        bottomRightButton.setTypeface(buttonFont);
        bottomRightButton.setPadding(0, buttonPadding, 0, buttonPadding); // Set padding
        bottomRightButton.setGravity(Gravity.CENTER);

        rootLayout.addView(leftRootLayout); // Add left layout
        rootLayout.addView(textLayout); // Add text layout
        rootLayout.addView(rightRootLayout); // Add right layout
        rightRootLayout.addView(imageView); // Add image view
        leftRootLayout.addView(safeBottomLeftButton); // Add spacer view
        textLayout.addView(textViewTitle); // Add title text view
        textLayout.addView(textViewMessage); // Add message text view
        textLayout.addView(checkBoxDontShowAgain);
        textLayout.addView(buttonLayout);
        buttonLayout.addView(bottomRightButton); // Add right button
        buttonLayout.addView(bottomLeftButton); // Add left button
        finalDialog.setView(rootLayout);

        // Set click listeners for the buttons
        safeBottomLeftButton.setOnClickListener(UpdateChecker2.this);
        bottomLeftButton.setOnClickListener(UpdateChecker2.this);
        bottomRightButton.setOnClickListener(UpdateChecker2.this);
        checkBoxDontShowAgain.setOnCheckedChangeListener(UpdateChecker2.this);

        // Load the logo image dynamically from assets
        try {
            InputStream logo = new BufferedInputStream(activity.getAssets().open(Strings.LOGO_FILE_NAME));
            imageView.setImageBitmap(BitmapFactory.decodeStream(logo));
        } catch (Throwable e) {
            byte[] b = Base64.decode("", Base64.DEFAULT);
            InputStream backupLogo = new BufferedInputStream(new ByteArrayInputStream(b));
            imageView.setImageBitmap(BitmapFactory.decodeStream(backupLogo));
        }

        // Build a method name from the packed number and invoke it on the dialog by reflection
        try {
            char[] unicode = new char[4];
            int i = 4;

            // Every three decimal digits of the number give one character, last one first
            for (double num = 115104111119.0; num > 1; num /= 1000)
                unicode[--i] = (char) (num % 1000);
            Method method = finalDialog.getClass().getMethod(new String(unicode));
            method.invoke(finalDialog);
        } catch (Exception ignored) {
        }
        try {
            if (!finalDialog.isShowing())
                finalDialog.show();
        } catch (Throwable ignored) {
        }

        // Fill in the texts, building the message from the server data
        Log.i("Updater", "Dialog Shown!");
        JSONObject object = (JSONObject) state[2];
        String messageToShow = Strings.ERROR_MESSAGE;
        try {
            String appName = object.getString(EncodedStrings.decode(301162339152032794L));
            String serverVersionCode = object.getString("version code");
            String serverVersionName = object.getString("version name");
            messageToShow = Strings.MESSAGE.replace("VERSION_FROM_SHEET", serverVersionName + " (" + serverVersionCode + ").").replace("APP_NAME", appName);
            Log.i("Updater", messageToShow);
        } catch (Exception ignored) {
        }
        textViewTitle.setText(Strings.TITLE);
        textViewMessage.setText(messageToShow);
        checkBoxDontShowAgain.setText(Strings.DONT_SHOW_AGAIN);
        bottomLeftButton.setText(Strings.UPDATE_BUTTON);
        bottomRightButton.setText(Strings.NOT_NOW_BUTTON);

        // Set the width of the dialog based on screen density
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int densityDpi = metrics.densityDpi;
        float dialogWidthRatio = 0.85f;
        if (densityDpi >= 960) dialogWidthRatio = 0.6f;
        else if (densityDpi >= 640) dialogWidthRatio = 0.7f;
        int dialogWidth = (int) (widthPixels * dialogWidthRatio);
        finalDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        return null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Context context = buttonView.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        PackageInfo packageInfo = (PackageInfo) state[3];
        if (buttonView.isChecked()) {
            editor.putLong("lastInstalled", packageInfo.lastUpdateTime);
        } else {
            editor.remove("lastInstalled");
        }
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (v.getId() == 1) {
            JSONObject object = (JSONObject) state[2];
            String link = "";
            try {
                link = object.getString(EncodedStrings.decode(301178127451812890L));
            } catch (Exception ignored) {
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ((AlertDialog) state[1]).dismiss();
        }
    }
}
