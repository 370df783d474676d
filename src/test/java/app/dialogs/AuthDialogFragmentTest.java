/*
 * Exercises AuthDialogFragment and RestorePasswordDialogFragment inside a plain AppCompatActivity
 * whose settings point at a local API server. The tests cover sign-up, failed sign-in, input
 * checks, password reset, and survival of pause and process death. openDialog shows the sign-in
 * dialog before each test and keeps its Dialog in the dialog field, which type and submit act on.
 * Tests that move to another dialog reassign that field through dialogOf. Chat login is followed
 * through the ConnectionEvent actions collected in chat and through ConnectXmpp.loginState.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telnetia.app.Launcher;
import com.telnetia.app.R;
import com.telnetia.app.Wait;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.chat.services.ConnectXmpp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.chat.prefs.PrefManager;
import app.chat.prefs.XmppManager;
import app.network.RegisterRequest;
import app.util.PrefsStore;
import com.telnetia.app.models.data.settings.SettingsModel;
import stubs.server.ApiServer;

/** The login / sign-up dialog against the stand-in API server, then the chat account on the local ejabberd. */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private Dialog dialog;
    private AppCompatActivity activity;
    private ActivityController<AppCompatActivity> controller;
    /**
     * Actions of every ConnectionEvent seen while this test is registered; written from event
     * delivery, read by await.
     */
    private final List<String> chat = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(ConnectionEvent event) {
        chat.add(event.getAction());
    }

    @Before
    public void openDialog() {
        // Registered first, so chat events from the test's sign-in can't be missed.
        EventBus.getDefault().register(this);
        server = ApiServer.start(0);
        Launcher.pointSettingsAt(context, server.baseUrl());
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        AuthDialogFragment fragment = AuthDialogFragment.newInstance(activity, true, false);
        fragment.show(activity.getSupportFragmentManager(), "auth");
        // Advances the main looper by 2 s so the dialog is shown before getDialog is called.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog = fragment.getDialog();
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        ConnectXmpp.disconnect(context);
        server.stop();
    }

    private void await(BooleanSupplier done) {
        Wait.until(done);
    }

    /**
     * Returns the Dialog of the first fragment of the given type, or null if none is attached.
     */
    private Dialog dialogOf(Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return ((DialogFragment) fragment).getDialog();
        }
        return null;
    }

    /**
     * Acts on whichever dialog the dialog field currently holds.
     */
    private void type(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void submit(String email, String password, String name) {
        type(R.id.input_email, email);
        type(R.id.input_password, password);
        type(R.id.input_name, name);
        // Advances the looper clock 2 s between filling the fields and the click.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.findViewById(R.id.btn_action).performClick();
    }

    @Test
    public void signsUpThenTheChatAccountLogsIn() throws Exception {
        // Switches the dialog to sign-up, where name and gender apply.
        dialog.findViewById(R.id.signup_button).performClick();
        ((RadioButton) dialog.findViewById(R.id.radioM)).setChecked(true);
        String email = "ann" + System.nanoTime() + "@example.com";
        submit(email, "secret1", "Ann");
        await(() -> PrefManager.isLoggedIn(context));
        assertEquals("FG", PrefsStore.getActivatedType(context));
        assertEquals(email.replace("@", "_") + "_stagecast3", PrefManager.getUserInfo(context).getId());
        await(() -> chat.contains("BROADCAST_LOGIN_SUCCESS"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // An address no one registered, so the server refuses and its message is toasted.
        submit("nobody@example.com", "secret1", "");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(PrefManager.isLoggedIn(context));
    }

    @Test
    public void invalidEmailIsRefusedBeforeAnyRequest() throws Exception {
        // An empty email is flagged on its field, and no request goes out.
        submit("", "secret1", "");
        assertNotNull(((EditText) dialog.findViewById(R.id.input_email)).getError());
        // Waits long enough that a request, had one been sent, would have produced a toast.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(PrefManager.isLoggedIn(context));
    }

    @Test
    public void resetsThePasswordThenLogsInWithTheNewOne() throws Exception {
        String email = "cy" + System.nanoTime() + "@example.com", id = email.replace("@", "_") + "_stagecast3";
        List<String> registered = new ArrayList<>();
        // Creates the account through RegisterRequest directly, bypassing the dialog.
        new RegisterRequest(context, null).register(id, email, "Cy", "old-pw", "m", "d", null, "1", "s", (status, message, user, code) -> registered.add(status));
        await(() -> registered.contains("success"));
        ConnectXmpp.register(context, id, "Cy", "old-pw"); // the chat account, as the sign-up makes it; then a log-out
        await(() -> ConnectXmpp.loginState == XmppManager.LoginState.LOGGED_IN);
        ConnectXmpp.disconnect(context);
        await(() -> ConnectXmpp.loginState == XmppManager.LoginState.LOGGED_OUT);
        // Reset starts from a logged-out chat, so the later sign-in must log in with the new
        // password.
        openReset();
        type(R.id.input_email, email);
        dialog.findViewById(R.id.btn_action).performClick();
        // The token field appears only after the server accepts the reset request.
        await(() -> dialog.findViewById(R.id.inputLayoutToken).getVisibility() == View.VISIBLE);
        // The server hands over the reset code it issued for this id.
        type(R.id.input_token, server.resetCode(id));
        type(R.id.input_password, "new-pw");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog.findViewById(R.id.btn_action).performClick();
        await(() -> activity.getString(R.string.message_update_password_success).equals(ShadowToast.getTextOfLatestToast()));

        // After a successful reset the sign-in dialog is the one shown.
        dialog = dialogOf(AuthDialogFragment.class);
        submit(email, "new-pw", "");
        await(() -> PrefManager.isLoggedIn(context));
        assertEquals("Cy", PrefManager.getUserInfo(context).getName());
        await(() -> ConnectXmpp.loginState == XmppManager.LoginState.LOGGED_IN); // the chat account still takes its password
    }

    /**
     * Opens the reset dialog from the sign-in link, then points the dialog field at it.
     */
    private void openReset() {
        dialog.findViewById(R.id.reset_password_textview).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog = dialogOf(RestorePasswordDialogFragment.class);
    }

    @Test
    public void aResetLeftWhileItsRequestRunsShowsTheFormAgainOnReturn() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) { // accepts and never answers, so the request is still running
            // Rewrites the stored settings so every base URL points at the silent socket's port.
            PrefsStore.saveSettings(context, SettingsModel.toJson(PrefsStore.getSettings(context))
                    .replace(server.baseUrl(), "http://127.0.0.1:" + silent.getLocalPort() + "/"));
            openReset();
            type(R.id.input_email, "dee@example.com");
            dialog.findViewById(R.id.btn_action).performClick();
            // The latest dialog is the progress shown while the reset request runs.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            controller.pause().stop();
            // Leaving and returning must dismiss the progress and show the reset form again.
            controller.restart().resume();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertFalse(progress.isShowing());
            assertTrue(dialogOf(RestorePasswordDialogFragment.class).isShowing());
        }
    }

    /**
     * Saves instance state and destroys the activity, clears the fragments' static fields, then
     * rebuilds the activity from that state as after a process restart.
     */
    private void recreateInANewProcess() throws Exception {
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        for (Field field : new Field[]{RestorePasswordDialogFragment.class.getDeclaredField("appContext"),
                AuthDialogFragment.class.getDeclaredField("appContext"), AuthDialogFragment.class.getDeclaredField("cancelable")}) {
            field.setAccessible(true); // a new process starts with the statics unset
            // Boolean statics become false and the others null.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // setup(state) restores the saved dialog fragments into the new activity.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup(state);
        activity = controller.get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void dialogsRecreatedInANewProcessStillLeadToTheResetAndBackToSignIn() throws Exception {
        // The sign-in dialog is restored first, and the reset is opened from it.
        recreateInANewProcess();
        dialog = dialogOf(AuthDialogFragment.class);
        openReset();
        assertNotNull(dialog);
        // A second restart restores the reset dialog, whose cancel must lead back to sign-in.
        recreateInANewProcess();
        dialog = dialogOf(RestorePasswordDialogFragment.class);
        dialog.findViewById(R.id.cancel_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(dialogOf(AuthDialogFragment.class));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AuthDialogFragment) assertTrue(((DialogFragment) fragment).isCancelable()); // opened from a cancelable sign-in
        }
    }
}
