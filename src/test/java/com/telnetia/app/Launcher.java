package com.telnetia.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.CryptoUtils;
import app.util.PrefsStore;
import com.telnetia.app.models.data.settings.SettingsModel;
import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in its host, Robolectric. Starts the stand-in API server on
 * 127.0.0.1:8080 (where the shipped default settings point), starts the manifest's launcher
 * activity, follows the activities the app starts, prints the visible views and writes
 * target/screenshots/NAME.png. With the argument (or -D property) "activate" it then plays the user: registers at
 * the stand-in to get an FG code, enters it on the activation screen and follows the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals("activate")) {
            System.setProperty("activate", "true");
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(8080);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
        if (Boolean.getBoolean("activate")) {
            String code = registerCode(server.baseUrl(), "launcher@example.com");
            System.out.println("FG code issued by the stand-in: " + code);
            View terms = activity.findViewById(R.id.termsCheckBox);
            if (terms != null) {
                terms.performClick();
                find(activity.getWindow().getDecorView(), "NEXT").performClick();
            }
            activity.findViewById(R.id.textHeader).performClick();
            ((TextView) activity.findViewById(R.id.activationCodeField)).setText(code);
            activity.findViewById(R.id.activateWithCode).performClick();
            follow(activity);
        }
        server.stop();
    }

    /** Lets the app run, then goes on to each activity it starts; prints and shoots the last one. */
    private static Activity follow(Activity activity) throws Exception {
        for (int hop = 0; hop < 6; hop++) {
            idle(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        show(activity);
        return activity;
    }

    /** Runs the main looper while the app's requests to the stand-in are answered. */
    public static void idle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 40 && (i < 10 || shadowOf(activity).peekNextStartedActivity() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** The visible view showing the text (a button without an id). */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Points every server URL of the app's settings at the stand-in (the shipped defaults name 127.0.0.1:8080). */
    public static void pointSettingsAt(android.content.Context context, String baseUrl) {
        String json = SettingsModel.toJson(PrefsStore.getSettings(context));
        PrefsStore.saveSettings(context, json.replace("http://127.0.0.1:8080/", baseUrl));
    }

    /** Registers a user at the stand-in's register endpoint and answers the FG code it issued. */
    public static String registerCode(String baseUrl, String email) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("id", email.replace("@", "_"));
        user.addProperty("email", email);
        user.addProperty("username", "user");
        user.addProperty("password", "secret");
        HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + "register").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(CryptoUtils.encrypt(user.toString()).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            String reply = CryptoUtils.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return JsonParser.parseString(reply).getAsJsonObject().get("code").getAsString();
        }
    }
}
