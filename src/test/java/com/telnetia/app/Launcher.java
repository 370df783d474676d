/*
 * Runs the app inside Robolectric as a command-line program. main turns its arguments into system
 * properties and runs the start test through JUnitCore. start serves an ApiServer on port 8080,
 * launches the manifest's launcher activity, optionally activates, then plays each comma-separated
 * tour step on HomeActivity through its drawer, lists, dialogs and forms. settle and idle advance
 * the main looper while sleeping so background requests return, and follow and show print each
 * final screen's view tree and save a PNG. The static started and server fields carry state
 * between steps.
 */
package com.telnetia.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.util.CryptoUtils;
import com.stfalcon.chatkit.messages.MessageInput;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.UserModel;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import app.util.PrefsStore;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.data.settings.SettingsModel;
import com.telnetia.app.chat.services.ConnectXmpp;
import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in its host, Robolectric. Starts the stand-in API server on
 * 127.0.0.1:8080 (where the shipped default settings point), starts the manifest's launcher
 * activity, follows the activities the app starts, prints the visible views and writes
 * target/screenshots/NAME.png. With the argument (or -D property) "activate" it then plays the user: registers at
 * the stand-in to get an FG code, enters it on the activation screen and follows the app again (-Dactivate=m3u
 * enters the stand-in's playlist URL instead).
 * With -Dtour=tv,channel,... (or further arguments) it then plays the user through them: target/screenshots/STEP.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * The controller of the last activity follow opened. tour destroys it after backing out of a
     * step's screen.
     */
    private static ActivityController<? extends Activity> started;
    /**
     * Set in start and read by the URL activation, the code registration and reset's code lookup.
     */
    private static ApiServer server;
    /**
     * The same email is registered at start and used by the login step, so login signs in as that
     * registered user.
     */
    private static final String LAUNCHER_EMAIL = "launcher@example.com";

    public static void main(String[] args) {
        // Arguments are appended to any -Dtour steps after a comma. An empty leading entry is
        // skipped by the blank check in start.
        String tour = System.getProperty("tour", "");
        for (String arg : args) {
            if (arg.equals("activate")) {
                // Any "activate" argument sets the property to "true". start then takes the FG
                // code path, since only "m3u" selects the URL path.
                System.setProperty("activate", "true");
            } else {
                tour += "," + arg;
            }
        }
        System.setProperty("tour", tour);
        // The properties must be set before runClasses, because start reads them inside the
        // Robolectric test.
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits with 0 only when the test passed, so a calling script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The fixed port 8080 matches the base URL in the default settings.
        server = ApiServer.start(8080);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The first activity comes from the manifest's launch intent, so no activity class is
        // named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get(), null);
        String tour = System.getProperty("tour", "");
        String activate = System.getProperty("activate", "false");
        // Activation runs when asked for, and also whenever a tour is given.
        if (!activate.equals("false") || !tour.isEmpty()) {
            View terms = activity.findViewById(R.id.termsCheckBox);
            if (terms != null) {
                terms.performClick();
                find(activity.getWindow().getDecorView(), "NEXT").performClick();
            }
            if (activate.equals("m3u")) { // the stand-in's playlist URL instead of an FG code
                activity.findViewById(R.id.urlHeader).performClick();
                ((TextView) activity.findViewById(R.id.urlField)).setText(server.baseUrl() + "live/playlist.m3u");
                activity.findViewById(R.id.activateWithUrl).performClick();
            } else {
                // Registers directly over HTTP before the screen is filled, so the code already
                // exists on the server when the app sends it.
                String code = registerCode(server.baseUrl(), LAUNCHER_EMAIL);
                System.out.println("FG code issued by the stand-in: " + code);
                activity.findViewById(R.id.textHeader).performClick();
                ((TextView) activity.findViewById(R.id.activationCodeField)).setText(code);
                activity.findViewById(R.id.activateWithCode).performClick();
            }
            activity = follow(activity, null);
        }
        // With the choreographer paused, frames run only as the looper clock moves, so an
        // animation that never ends cannot keep the idle loops busy.
        ShadowChoreographer.setPaused(true); // frames run as the tour moves the clock: endless animations end
        for (String step : tour.split(",")) {
            if (!step.isBlank()) {
                System.out.println("== tour step: " + step.trim());
                // A failing step is printed, and the tour goes on with the same activity.
                try {
                    activity = tour(activity, step.trim());
                } catch (Throwable e) {
                    System.out.println("tour " + step + ": " + e);
                }
            }
        }
        server.stop();
    }

    /** Lets the app run, then goes on to each activity it starts; prints and shoots the last one. */
    private static Activity follow(Activity activity, String name) throws Exception {
        // At most six hops, so a chain of activities that keep starting others cannot loop
        // forever.
        for (int hop = 0; hop < 6; hop++) {
            idle(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops at an intent without a component, since no activity class can be built from
            // it.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println(activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
            // Kept so tour can destroy this activity after backing out of it.
            started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            activity = started.setup().get();
        }
        // The name defaults to the activity's simple class name, which also becomes the
        // screenshot's file name.
        show(activity, name == null ? activity.getClass().getSimpleName() : name);
        return activity;
    }

    /** One step of the tour, played on HomeActivity through its own views; answers the HomeActivity it leaves. */
    private static Activity tour(Activity home, String step) throws Exception {
        // list is the view settle waits on for a first row after the step. 0 means no list is
        // checked.
        int list = R.id.recycler_view;
        // Any step run while not on HomeActivity falls to default and is skipped.
        switch (home instanceof HomeActivity ? step : "") {
            case "tv":
                drawer(home, R.id.tv);
                break;
            case "channel":
                tap(home, list, "channel");
                // No list is checked after a channel tap, since the tap is expected to start
                // another activity.
                list = 0;
                break;
            case "shows":
                drawer(home, R.id.nav_shows);
                break;
            case "episodes":
                drawer(home, R.id.nav_shows);
                // A topic tap, a screenshot of the shows list it opens, then a tap on that list's
                // first show.
                tap(home, list, "topic");
                settle(home, list);
                show(home, "episodes-shows");
                tap(home, list, "show");
                break;
            case "watch":
                drawer(home, R.id.nav_watch);
                list = R.id.matchesRecycler;
                break;
            case "settings":
                drawer(home, R.id.nav_settings);
                list = 0;
                break;
            case "email":
                drawer(home, R.id.nav_settings);
                settle(home, 0);
                home.findViewById(R.id.settings_email_text).performClick();
                settle(home, 0);
                Intent mail = shadowOf(home).getNextStartedActivity();
                // The email row either starts an intent that wraps another in EXTRA_INTENT, whose
                // data's scheme-specific part is printed, or shows a fragment, whose class is
                // printed.
                System.out.println("email: " + (mail == null ? "shows " + ((HomeActivity) home).getSupportFragmentManager()
                        .findFragmentById(R.id.main_content).getClass().getSimpleName() : mail.getAction() + " to "
                        + ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart()));
                list = 0;
                break;
            case "favourite":
                favourite(home);
                list = 0;
                break;
            case "drawer":
                drawer(home, 0);
                list = 0;
                break;
            case "profile":
                tapProfileImage(home);
                list = 0;
                break;
            case "signup":
                // These steps return the activity they end on instead of going through the shared
                // ending below.
                return signup(home);
            case "login":
                return login(home);
            case "reset":
                return reset(home);
            case "chat":
                chat(home);
                list = 0;
                break;
            case "messages":
                drawer(home, R.id.menu_messages);
                list = R.id.dialogsList;
                break;
            default:
                System.out.println("tour " + step + ": unknown, or not on HomeActivity");
                return home;
        }
        // A step whose list shows no row within settle's bound is reported but not failed.
        if (list != 0 && settle(home, list) == null) {
            System.out.println("tour " + step + ": its list shows no items");
        }
        settle(home, 0);
        // When nothing was started, the step stayed on HomeActivity. It is shot, and any open
        // dialog is cancelled before the next step.
        if (shadowOf(home).peekNextStartedActivity() == null) {
            show(home, step);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel(); // the person goes back from it
            }
            return home;
        }
        Activity next = follow(home, step);
        // When the followed activity holds a PlayerView, its current item URI, playback state and
        // error are printed.
        if (next.findViewById(R.id.video_view) instanceof PlayerView) {
            Player player = ((PlayerView) next.findViewById(R.id.video_view)).getPlayer();
            System.out.println("player: " + (player == null ? "none" : player.getCurrentMediaItem().localConfiguration.uri
                    + ", state " + player.getPlaybackState() + ", error " + player.getPlayerError()));
        }
        // Backing out and destroying the started controller returns the tour to the same
        // HomeActivity for the next step.
        next.onBackPressed();
        settle(next, 0);
        started.pause().stop().destroy();
        return home;
    }

    /** Adds the list's first channel to the favourites from its options sheet, shows the sheet again, then removes it. */
    private static void favourite(Activity home) throws Exception {
        // Round 0 adds the first row to the favourites and round 1 shoots the sheet and taps the
        // same row again. The favourite count is printed after each round.
        for (int round = 0; round < 2; round++) {
            // settle returns null if no row appears in time, and the long press then throws.
            settle(home, R.id.recycler_view).performLongClick();
            settle(home, 0);
            Dialog sheet = ShadowDialog.getLatestDialog();
            if (round == 1) {
                show(home, "favourite-sheet");
            }
            sheet.findViewById(R.id.tvFavorite).performClick();
            settle(home, 0);
            System.out.println("favourites: " + com.telnetia.app.db.LiveDatabase.getInstance(home).liveDao()
                    .getLivesByTopic(com.telnetia.app.fragments.FragmentConstants.FAVOURITE_TOPIC).size());
        }
    }

    /** Signs up with a fresh email through the sign-in dialog that the header's profile image opens. */
    private static Activity signup(Activity home) throws Exception {
        tapProfileImage(home);
        settle(home, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.signup_button).performClick();
        ((TextView) form.findViewById(R.id.input_name)).setText("Tour User");
        ((TextView) form.findViewById(R.id.input_email)).setText("tour" + System.currentTimeMillis() + "@example.com");
        ((TextView) form.findViewById(R.id.input_password)).setText("secret123");
        form.findViewById(R.id.radioM).performClick();
        return submit(home, form, "signup");
    }

    /** Shoots the filled form, sends it and follows the app to the Home screen it opens. */
    private static Activity submit(Activity home, Dialog form, String step) throws Exception {
        settle(home, 0);
        show(home, step);
        form.findViewById(R.id.btn_action).performClick();
        // Waits up to 300 rounds of 50 ms looper time plus a 30 ms sleep for the form's submit to
        // start an activity.
        for (int i = 0; i < 300 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        // Prints whether the form is still showing, the login state and the last toast, so a
        // rejected form can be told from a slow one.
        System.out.println(step + ": form showing " + form.isShowing() + ", logged in "
                + app.chat.prefs.PrefManager.isLoggedIn(home) + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        return follow(home, step + "-done");
    }

    /**
     * After signup: logs out from the profile, resets the password through the sign-in dialog's "Forgot password?"
     * with the code the stand-in shows, logs in with the new password and reports the chat's login state.
     */
    private static Activity reset(Activity home) throws Exception {
        // Both are read before logging out. The id fetches the reset code from the server and the
        // email refills the forms.
        String email = app.chat.prefs.PrefManager.getUserInfo(home).getEmail(), id = app.chat.prefs.PrefManager.getUserInfo(home).getId();
        tapProfileImage(home);
        Activity profile = follow(home, "reset-profile");
        profile.findViewById(R.id.account_logout).performClick();
        settle(profile, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Activity start = follow(profile, "reset-start");
        start.findViewById(R.id.activate).performClick();
        settle(start, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.reset_password_textview).performClick();
        settle(start, 0);
        Dialog restore = ShadowDialog.getLatestDialog();
        ((TextView) restore.findViewById(R.id.input_email)).setText(email);
        restore.findViewById(R.id.btn_action).performClick();
        // Waits up to 100 short settle rounds until the token field is shown.
        for (int i = 0; i < 100 && !restore.findViewById(R.id.inputLayoutToken).isShown(); i++) {
            settle(start, 0);
        }
        ((TextView) restore.findViewById(R.id.input_token)).setText(server.resetCode(id));
        ((TextView) restore.findViewById(R.id.input_password)).setText("secret456");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the form takes one tap a second
        restore.findViewById(R.id.btn_action).performClick();
        for (int i = 0; i < 100 && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == null; i++) {
            settle(start, 0);
        }
        System.out.println("reset: toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        form = ShadowDialog.getLatestDialog(); // the sign-in dialog again
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((TextView) form.findViewById(R.id.input_email)).setText(email);
        ((TextView) form.findViewById(R.id.input_password)).setText("secret456");
        Activity next = submit(start, form, "reset");
        // Waits up to 100 settle rounds for the XMPP login state to reach LOGGED_IN and prints
        // whatever state it reached.
        for (int i = 0; i < 100 && ConnectXmpp.loginState != app.chat.prefs.XmppManager.LoginState.LOGGED_IN; i++) {
            settle(next, 0);
        }
        System.out.println("reset: chat " + ConnectXmpp.loginState);
        return next;
    }

    /**
     * Logs in, through the sign-in dialog of Settings' premium row, as the user the start registered at the
     * stand-in; its chat account is made on the XMPP server beforehand, as a user who signed up elsewhere has one.
     */
    private static Activity login(Activity home) throws Exception {
        // Creates the chat account beforehand, so the login step signs in a user who already has
        // one. A failure here is printed and the login still goes on.
        try {
            XMPPTCPConnection phone = phone();
            AccountManager.getInstance(phone).createAccount(app.chat.prefs.ChatUtils.toChatId(LAUNCHER_EMAIL), "secret");
            phone.disconnect();
        } catch (Exception e) {
            System.out.println("login: chat account: " + e);
        }
        drawer(home, R.id.nav_settings);
        // In this step, the premium row in settings is what opens the sign-in dialog.
        home.findViewById(R.id.settings_premium_text).performClick();
        settle(home, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.input_email)).setText(LAUNCHER_EMAIL);
        ((TextView) form.findViewById(R.id.input_password)).setText("secret");
        return submit(home, form, "login");
    }

    /** A friend (a second XMPP client) writes to the user, who opens the conversation from the list and answers. */
    private static void chat(Activity home) throws Exception {
        XMPPTCPConnection friend = phone();
        // A timestamp gives the friend's account a new id on each run.
        String id = "bob" + System.currentTimeMillis();
        AccountManager.getInstance(friend).createAccount(id, "secret");
        friend.login(id, "secret");
        UserModel bob = new UserModel(id, "Bob"), me = new UserModel(app.chat.prefs.PrefManager.getUserInfo(home).getId(), "");
        // Addressed to the user's JID, with a body holding the encoded JSON of a MessageModel from
        // the friend to the user.
        Message hello = new Message(me.getJid(), Message.Type.chat);
        hello.setBody(CryptoUtils.encode(MessageModel.toJson(new MessageModel("tour" + id, bob, "Hello from Bob", me))));
        friend.sendStanza(hello);
        drawer(home, R.id.menu_messages);
        // The conversation must show up as a row in dialogsList, otherwise tap throws.
        tap(home, R.id.dialogsList, "conversation");
        settle(home, R.id.messagesList);
        MessageInput input = home.findViewById(R.id.input);
        input.getInputEditText().setText("Hi Bob");
        input.getButton().performClick();
        settle(home, 0);
        friend.disconnect();
    }

    /** Another XMPP client, connected to the local ejabberd (not logged in). */
    public static XMPPTCPConnection phone() throws Exception {
        // Connects without logging in. chat creates an account on it and logs in, while login only
        // creates an account, then each disconnects.
        XMPPTCPConnection phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("domainname").setHost("127.0.0.1").setPort(5222).build());
        phone.connect();
        return phone;
    }

    /** Opens the drawer, taps the item (0: none) through the NavigationView's listener, lets the drawer close. */
    private static void drawer(Activity home, int item) throws InterruptedException {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opens without animation, then settles so the menu action runs on an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        settle(home, 0);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(home, 0);
        // A drawer left open by the item's handler is closed here. With item 0 it stays open for
        // the caller.
        if (item != 0 && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
        }
    }

    /** Opens the side menu and taps the header's profile image. */
    private static void tapProfileImage(Activity home) throws InterruptedException {
        drawer(home, 0);
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView).performClick();
    }

    /**
     * Throws when the list shows no row in time, naming the thing that was wanted.
     */
    private static void tap(Activity activity, int list, String what) throws Exception {
        View item = settle(activity, list);
        if (item == null) {
            throw new IllegalStateException("no " + what + " to tap");
        }
        item.performClick();
    }

    /** Runs the main looper, its clock and the app's threads until the list shows an item (bounded). */
    private static View settle(Activity activity, int id) throws InterruptedException {
        // 12 rounds for id 0 and 100 for a list. Each round advances the looper clock 50 ms and
        // sleeps 30 ms so other threads can run.
        for (int i = 0; i < (id == 0 ? 12 : 100); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
            View list = activity.findViewById(id);
            // A row is taken only from round 20 on, after one second of looper time. With id 0
            // only 12 rounds run, so this never passes and settle returns null.
            if (i >= 20 && list instanceof ViewGroup && list.isShown() && ((ViewGroup) list).getChildCount() > 0) {
                return ((ViewGroup) list).getChildAt(0);
            }
        }
        return null;
    }

    /** Runs the main looper while the app's requests to the stand-in are answered. */
    public static void idle(Activity activity) throws InterruptedException {
        // At least 10 rounds always run. After that the loop ends as soon as the activity has
        // started another, with 40 rounds of a 50 ms sleep at most.
        for (int i = 0; i < 40 && (i < 10 || shadowOf(activity).peekNextStartedActivity() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The whole window is measured and laid out at the display size before printing, so the
        // printed views reflect current sizes and visibility.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // While frames are paused, a first draw and then half a second of looper clock come before
        // the final draw.
        if (ShadowChoreographer.isPaused()) { // a first draw starts the fades (Glide's cross-fade)
            root.draw(canvas);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog owned by this activity is drawn, at 90% of the width and centred.
        // On a 720-pixel-wide display it is 648 pixels wide and shifted 36 pixels right.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            View window = dialog.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            print(window, "dialog ");
            canvas.translate(metrics.widthPixels / 20f, (metrics.heightPixels - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory. Parent folders are created, and an
        // existing file of the same name is overwritten.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids above 0xffffff are looked up as resource entry names, and smaller ids print
        // without a name.
        String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        view.clearAnimation(); // shows the end of a view animation (a fragment's fade) that no frame draws on
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** The visible view showing the text (a button without an id). */
    public static View find(View view, String text) {
        // Matches the whole text exactly, and only on a shown view. The search is depth-first,
        // returning the first match in child order.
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
        // A plain text replace on the serialized JSON, so every field holding the default base URL
        // changes and other URLs stay as they are.
        PrefsStore.saveSettings(context, json.replace("http://127.0.0.1:8080/", baseUrl));
    }

    /** Registers a user at the stand-in's register endpoint and answers the FG code it issued. */
    public static String registerCode(String baseUrl, String email) throws Exception {
        JsonObject user = new JsonObject();
        // The id is derived from the email with toChatId, the same way the login step names its
        // chat account.
        user.addProperty("id", app.chat.prefs.ChatUtils.toChatId(email));
        user.addProperty("email", email);
        user.addProperty("username", "user");
        user.addProperty("password", "secret");
        HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + "register").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // The body is the encrypted JSON user, and the reply is decrypted before its code field is
        // read.
        http.getOutputStream().write(CryptoUtils.encrypt(user.toString()).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            String reply = CryptoUtils.decrypt(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A reply without a code field makes get return null, and getAsString then throws.
            return JsonParser.parseString(reply).getAsJsonObject().get("code").getAsString();
        }
    }
}
