/*
 * Builds and drives a settings screen whose rows read from and write back to two locally stored
 * settings objects, one for app-wide options and one for server connection options. onCreateView
 * inflates the layout, loads both objects from PrefsStore and calls a fixed sequence of bind
 * methods; each bind method finds its views, fills them through a matching refresh method and
 * attaches a click handler. Toggle handlers change a flag on the in-memory object and save it. A
 * SharedPreferences listener, registered only between onResume and onPause, reloads the changed
 * object and re-runs the refresh methods. EventBus purchase and settings events, received between
 * onStart and onStop, redraw the subscription buttons.
 */
package com.telnetia.app.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.telnetia.app.M3uPlayer.model.XtreamModel;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.billing.event.NewPurchase;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.settings.AdsModel;
import com.telnetia.app.models.data.settings.ServerSettingsModel;
import com.telnetia.app.models.data.settings.SettingsModel;
import com.telnetia.app.models.data.settings.SocialModel;
import com.telnetia.app.models.event.RefreshSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import com.telnetia.app.billing.BillingUtils;

import app.chat.prefs.ImageUtils;
import app.chat.prefs.PrefManager;
import app.chat.ui.ChatFragment;

import app.dialogs.DialogLauncher;
import app.dialogs2.PromoDialogs;

import app.util.AppConstants;
import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.NavigationHelper;
import app.util.PrefsStore;
import app.util.RegistrationState;
import app.util.SnackbarHelper;
import app.util.StringUtils;

import app.log.AppLog;

import app.dialogs.AuthDialogFragment;

import app.purchase.ReportDialogs;

/**
 * Fragment whose view fields are filled by the bind methods and later read by the refresh methods,
 * so every refresh checks its views for null before use.
 */
public class SettingsFragment extends Fragment {

    /**
     * Row, checkbox and divider for the message-notification option; refreshFirstOptionRow hides
     * the row and divider for restricted users.
     */
    private LinearLayout firstOptionRow;
    private View firstOptionDivider;
    /**
     * Checked state mirrors localSettings.isMessageNotification().
     */
    private CheckBox firstOptionCheckBox;
    /**
     * Checked state mirrors localSettings.isAutoServerCheck(), and onPremiumClick reads it as a
     * gate.
     */
    private CheckBox secondOptionCheckBox;
    /**
     * In-memory copy of the local settings; toggles mutate it and save it, and the preference
     * listener replaces it with a fresh load.
     */
    private LocalSettingsModel localSettings;
    /**
     * In-memory copy of the server settings, used only by the rows bound in bindServerRows.
     */
    private XtreamModel xtreamSettings;
    /**
     * Created in onCreateView but attached to the preferences only in onResume and detached in
     * onPause, so changes made while paused are not redrawn until the next save that fires it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Labels filled by the refresh methods; serverText and usernameText are set only when the
     * server rows are bound for the current user agent.
     */
    private TextView languageText, themeText, serverText, usernameText;
    private CheckBox soundCheckBox;
    private CheckBox xtreamFirstCheckBox;
    private CheckBox xtreamSecondCheckBox;
    private TextView regionText;
    private TextView subscriptionText, subscriptionStatusText;
    /**
     * Support email row; both bindEmailRow and refreshSupportButton can hide it together with
     * emailDivider.
     */
    TextView emailText;
    private Button subscribeButton, supportButton, contactButton;
    /**
     * Kept from onCreateView so addSocialButtons can inflate one button per social link.
     */
    private LayoutInflater inflater;
    View emailDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the container attaches the returned view.
        View v = inflater.inflate(2131558842, container, false);
        // Must be stored before addSocialButtons runs, which inflates with this field.
        this.inflater = inflater;

        // Both settings objects are loaded before any bind call, because the refresh methods the
        // binds call dereference them.
        localSettings = PrefsStore.getLocalSettings(getContext());
        xtreamSettings = PrefsStore.getXtreamSettings(getContext());

        // These five views are looked up here, ahead of the bind calls, because
        // bindSubscriptionButtons, bindEmailRow and refreshSupportButton use them directly.
        supportButton = v.findViewById(2131363529);
        contactButton = v.findViewById(2131362531);
        subscribeButton = v.findViewById(2131362508);
        emailText = v.findViewById(2131362486);
        emailDivider = v.findViewById(2131362487);

        // Runs first so that the support and subscribe buttons have their final visibility before
        // later rows are bound; refreshSupportButton inside it can also hide the email row.
        bindSubscriptionButtons(v);
        // Chooses which server rows exist based on MyApplication.userAgent; rows it does not bind
        // keep their refresh methods as no-ops because their fields stay null.
        bindPlatformSection(v);
        bindSecondOptionRow(v);
        bindPremiumButton(v);
        bindFirstOptionRow(v);
        bindLanguageRow2(v);
        bindSoundSection(v);
        bindSubscriptionStatus(v);
        bindThemeRow(v);
        bindAccountRow(v);
        bindLanguageRow(v);
        bindTimeZone(v);
        bindRegionRow(v);
        addSocialButtons(v);
        bindTutorialLink(v);
        bindFaqsLink(v);
        bindPrivacyLink(v);
        bindLegalLink(v);
        bindBusinessLink(v);
        // Called after bindBusinessLink, which may already have hidden the view that emailDivider
        // points to.
        bindEmailRow();
        bindPremiumRow(v);

        // Only the two whole-object keys are handled; any other key changes nothing on screen.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // A local-settings save rereads the whole object and refreshes every row that
                // depends on it, since the key does not say which flag changed.
                if (key.equals("KEY_LOCAL_SETTINGS")) {
                    localSettings = PrefsStore.getLocalSettings(getContext());
                    refreshSecondOptionRow();
                    refreshFirstOptionRow();
                    refreshLanguageText();
                    refreshSoundCheckBox();
                    refreshSubscriptionStatus();
                    refreshRegionText();
                    refreshThemeText();
                } else if (key.equals("KEY_XTREAM_SETTINGS")) {
                    // The server rows redraw only the username and the two flags; the server label
                    // is not refreshed here.
                    xtreamSettings = PrefsStore.getXtreamSettings(getContext());
                    refreshUsernameText();
                    refreshXtreamSecondFlag();
                    refreshXtreamFirstFlag();
                }
            }
        };

        return v;
    }

    /**
     * Opens the account deletion dialog; both guards skip it when the fragment is no longer
     * attached.
     */
    private void showAccountDialog(View view1) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        DialogLauncher.showDeleteAccountDialog(getContext(), getActivity().getSupportFragmentManager());
    }

    /**
     * Click handler of the subscribe button set in bindSubscriptionButtons when a coupon is
     * available.
     */
    private void onUpgradeClick(View view1) {
        PromoDialogs.showFeedbackDialog(getContext(), requireActivity().getSupportFragmentManager());
    }

    /**
     * Server row click when the rows come from bindServerRows; nothing happens if the server
     * settings did not load.
     */
    private void onHomepageClick(View view1) {
        if (getContext() == null)
            return;

        if (xtreamSettings == null)
            return;

        NavigationHelper.openIntro(getContext(), getActivity());
    }

    /**
     * Adds one image button per social link with a non-empty URL, wires the version, home and help
     * links, and sets up the update row depending on whether the installed version matches the
     * configured one.
     */
    private void addSocialButtons(View v) {

        if (getActivity() == null)
            return;

        if (getContext() == null)
            return;

        LinearLayout layout = v.findViewById(2131363674);

        // Settings are reread from PrefsStore for this loop; entries with an empty URL are skipped
        // and get no button.
        for (final SocialModel m : PrefsStore.getSettings(getContext()).getSocialModelArraylist()) {

            if (!StringUtils.isEmpty(m.getUrl())) {

                // Inflated with attachToRoot false so the button can be configured before addView
                // places it in the layout.
                final ImageButton imageButton = (ImageButton) inflater.inflate(
                        2131558882, layout, false);

                imageButton.setOnClickListener(l -> openSocialLink(m, l));
                // The title doubles as accessibility text since the button only shows an image.
                imageButton.setContentDescription(m.getTitle());

                // Loads the social image into the button, with the given drawable used by
                // ImageUtils as the fallback.
                ImageUtils.loadImage(
                        getActivity(),
                        getContext(), m.getImage(), m.getTitle(),
                        2131231581,
                        imageButton);

                layout.addView(imageButton);
            }
        }

        v.findViewById(2131363559).setOnClickListener(l -> openVersionLink(l));

        v.findViewById(2131363651).setOnClickListener(l -> openHomeLink(l));

        v.findViewById(2131363494).setOnClickListener(l -> openHelpCenter(l));

        // The update branch runs when no version model is stored or the installed version string
        // differs from the configured Android version; only an exact string match takes the else
        // branch.
        if (PrefsStore.getSettings(getContext()).getAppVersionModel() == null
                || !DeviceInfo.getAppVersion(getContext()).equals(PrefsStore.getSettings(getContext()).getAppVersionModel().getAndroidAppVersion())) {

            // Hides one element of the version row and recolors its text to mark that an update is
            // offered.
            v.findViewById(2131361813).setVisibility(View.GONE);

            TextView textView = v.findViewById(2131363855);

            textView.setTextColor(getResources().getColor(2131099792));

            // With no version model only the color changes; the text keeps its layout value.
            if (PrefsStore.getSettings(getContext()).getAppVersionModel() != null) {

                // The message follows the device locale: Arabic and French have their own fields,
                // every other language gets the default message.
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    textView.setText(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessageAr());
                } else if (Locale.getDefault().getLanguage().equals("fr")) {
                    textView.setText(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessageFr());
                } else {
                    textView.setText(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateMessage());
                }

            }

            v.findViewById(2131363856).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Built at tap time from the stored settings, so a newer update URL saved
                        // after binding is used; a null version model throws here and lands in the
                        // catch.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrl()));

                        // fall back to the alternative link when the primary one is not usable
                        if (!DeviceInfo.isStoreAvailable(getContext())) {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrlDirect()));
                        }

                        // Starts the viewer in a new task so the link opens outside this
                        // activity's stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (Throwable e) {
                        // Any failure, including a missing URL or no app to handle it, is only
                        // logged and the tap has no visible effect.
                        AppLog.info("Nora_test: version_linear_layout: error = %s", e.getMessage());
                    }
                }
            });
        } else {

            // Installed version matches the configured one, so the row shows an informational
            // dialog instead of a link.
            v.findViewById(2131363856).setOnClickListener(
                    l -> showVersionDialog(l)
            );
        }
    }

    /**
     * Skips the open when no version model is stored, unlike the update row click which relies on
     * its catch.
     */
    private void openVersionLink(View v) {
        if (PrefsStore.getSettings(getContext()).getAppVersionModel() == null) return;
        NavigationHelper.openUrl(getContext(),
                PrefsStore.getSettings(getContext()).getAppVersionModel().getUpdateUrl());
    }

    private void openHomeLink(View v) {
        NavigationHelper.openIntro(getContext(), getActivity());
    }

    /**
     * The help link reuses the FAQ URL from the server settings.
     */
    private void openHelpCenter(View v) {
        NavigationHelper.openUrl(getContext(), PrefsStore.getSettings(getContext()).getServerSettingsModel().getFaqsUrl());
    }

    private void openSocialLink(SocialModel m, View v) {
        NavigationHelper.openUrl(getContext(), m.getUrl());
    }

    /**
     * Shows the device's default time zone name in the current locale, falling back to "GMT" when
     * the name is empty.
     */
    private void bindTimeZone(View v) {

        // This local shadows the regionText field; the field is assigned separately in
        // bindRegionRow.
        final TextView regionText = v.findViewById(2131363791);
        final TimeZone tzd = TimeZone.getDefault();

        if (tzd != null && !StringUtils.isEmpty(tzd.getDisplayName(Locale.getDefault()))) {
            regionText.setText(tzd.getDisplayName(Locale.getDefault()));
        } else {
            regionText.setText("GMT");
        }

        v.findViewById(2131363790).setOnClickListener(l -> showContactDialog(l));
    }

    /**
     * Shows the device language as a display name by reverse lookup in AppConstants.languageCodes,
     * whose values are compared with the locale language code.
     */
    private void bindLanguageRow(View view) {

        // set default value
        final TextView languageText = view.findViewById(2131363072);
        // Stays as "English" when no map value equals the device language code.
        languageText.setText("English");

        // show the device language when it is known
        String lang = Locale.getDefault().getLanguage();

        // Searched by value, so each iteration copies the key set into a list and takes the key at
        // the current index.
        HashMap<String, String> map = AppConstants.languageCodes;

        for (int index = 0; index < map.size(); index++) {

            final String key = new ArrayList<String>(map.keySet()).get(index);
            final String value = map.get(key);

            // The first matching entry in the map's iteration order wins, then the loop stops; a
            // null value in the map would throw here.
            if (value.equals(lang)) {
                languageText.setText(key);
                break;
            }
        }

        // The row only shows an explanatory message; it does not change the language.
        view.findViewById(2131363071).setOnClickListener(l ->
                showLanguageInfo(l)
        );
    }

    /**
     * The languageText field shows the channels view mode from local settings, not the device
     * language shown by bindLanguageRow.
     */
    private void bindLanguageRow2(final View view) {

        languageText = view.findViewById(2131363867);
        refreshLanguageText();

        view.findViewById(2131363866).setOnClickListener(l ->
                showPromptDialog(l)
        );
    }

    /**
     * Field is set only when a context exists, so the listener's refresh becomes a no-op
     * otherwise.
     */
    private void bindSoundSection(View view) {

        if (getContext() == null)
            return;

        soundCheckBox = view.findViewById(2131363649);
        refreshSoundCheckBox();

        view.findViewById(2131363648).setOnClickListener(l -> toggleSoundSetting(l));
    }

    /**
     * Opens the account deletion dialog through showAccountDialog.
     */
    private void bindAccountRow(View view) {

        view.findViewById(2131362323).setOnClickListener(
                l -> showAccountDialog(l)
        );
    }

    /**
     * Shows the server agent value; skipped until bindUsernameRow has set the view and the server
     * settings have loaded.
     */
    private void refreshUsernameText() {

        if (xtreamSettings == null)
            return;

        if (usernameText == null)
            return;

        usernameText.setText(xtreamSettings.getAgent());
    }

    /**
     * Shows the server URL; only bindServerRow calls it.
     */
    private void refreshServerText() {

        if (xtreamSettings == null)
            return;

        if (serverText == null)
            return;

        serverText.setText(xtreamSettings.getUrl());
    }

    /**
     * Asks for confirmation before logging out; the negative button has no listener and only
     * closes the dialog.
     */
    private void showDeleteConfirm() {

        if (getActivity() == null)
            return;

        if (getContext() == null)
            return;

        new AlertDialog.Builder(getContext())
                .setTitle(2131952271)
                .setMessage(2131952272)
                .setPositiveButton(2131952282, (dialog, which) ->
                        onDeleteConfirmed(dialog, which))

                .setNegativeButton(2131952208, null)
                .show();
    }

    /**
     * Logs out using the current context and activity; the dialog arguments are not used.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        AppHelper.logout(getContext(), getActivity());
    }

    //region Open Dialog
    private void showThemeDialog(View v) {

        // Opens the speed selection dialog; the result is expected to come back through a
        // local-settings save that refreshes themeText.
        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        DialogLauncher.showSpeedDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Shows a fixed message dialog for the time zone row; getActivity() is used without a null
     * check.
     */
    private void showContactDialog(View v) {
        DialogLauncher.showMessageDialog(getContext(), getActivity().getSupportFragmentManager(),
                getResources().getString(2131952344),
                getResources().getString(2131952258));
    }

    /**
     * Shows a fixed message dialog for the device language row.
     */
    private void showLanguageInfo(View v) {
        DialogLauncher.showMessageDialog(getContext(), getActivity().getSupportFragmentManager(),
                getResources().getString(2131952265),
                getResources().getString(2131952255));
    }

    /**
     * Shows a fixed message dialog when the installed version already matches the configured one.
     */
    private void showVersionDialog(View v) {
        DialogLauncher.showMessageDialog(getContext(), getActivity().getSupportFragmentManager(),
                getResources().getString(2131952367),
                getResources().getString(2131952366));
    }

    /**
     * Flips the auto-refresh flag on the server settings, announces the new state in a snackbar
     * and saves; the checkbox is redrawn by the preference listener, not here.
     */
    private void toggleXtreamFirstFlag(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        // The snackbar text is the label of the new state: turning off shows the same string
        // refreshXtreamFirstFlag uses for an unchecked box.
        if (xtreamSettings.isAutoRefresh()) {
            xtreamSettings.setAutoRefresh(false);
            SnackbarHelper.showSnackbar(getResources().getString(2131952186), getActivity(), 0);
        } else {
            xtreamSettings.setAutoRefresh(true);
            SnackbarHelper.showSnackbar(getResources().getString(2131952187), getActivity(), 0);
        }

        // Saving writes the whole server settings object, which is what triggers the listener
        // branch for the server rows.
        PrefsStore.saveXtreamSettings(getContext(), xtreamSettings);
    }

    /**
     * Temporary users get the auth dialog with the true, false flags; registered users get the
     * report dialog instead.
     */
    private void showTrialDialog(View v) {

        if (RegistrationState.isTempUser(getContext())) {
            AuthDialogFragment.newInstance(getContext(), true, false)
                    .show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
        } else {
            ReportDialogs.show(getActivity(), getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Opens the dialog for the server username row.
     */
    private void showXtreamDialog(View v) {
        DialogLauncher.showXtreamNameDialog(getContext(), requireActivity().getSupportFragmentManager());
    }

    /**
     * Flips the normal notification flag with the same show-then-save pattern as the other
     * toggles; the sound checkbox is redrawn by the preference listener.
     */
    private void toggleSoundSetting(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        // Snackbar text and flag are set from the old value, so a checked box shows the off label
        // and becomes unchecked.
        if (localSettings.isNormalNotification()) {
            SnackbarHelper.showSnackbar(getResources().getString(2131952186), getActivity(), 0);
            localSettings.setNormalNotification(false);
        } else {
            SnackbarHelper.showSnackbar(getResources().getString(2131952187), getActivity(), 0);
            localSettings.setNormalNotification(true);
        }

        PrefsStore.saveLocalSettings(getContext(), localSettings);
    }

    /**
     * Flips the message notification flag; its messages use a different pair of strings from the
     * sound toggle.
     */
    private void toggleFirstOption(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        if (localSettings.isMessageNotification()) {
            SnackbarHelper.showSnackbar(getResources().getString(2131952188), getActivity(), 0);
            localSettings.setMessageNotification(false);
        } else {
            SnackbarHelper.showSnackbar(getResources().getString(2131952189), getActivity(), 0);
            localSettings.setMessageNotification(true);
        }

        PrefsStore.saveLocalSettings(getContext(), localSettings);
    }

    /**
     * Flips the auto server check flag, which also gates onPremiumClick.
     */
    private void toggleSecondOption(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        if (localSettings.isAutoServerCheck()) {
            SnackbarHelper.showSnackbar(getResources().getString(2131952188), getActivity(), 0);
            localSettings.setAutoServerCheck(false);
        } else {
            SnackbarHelper.showSnackbar(getResources().getString(2131952189), getActivity(), 0);
            localSettings.setAutoServerCheck(true);
        }

        PrefsStore.saveLocalSettings(getContext(), localSettings);
    }

    /**
     * Flips the accept-SSL flag on the server settings and saves, using the same off/on snackbar
     * strings as the checkbox labels.
     */
    private void toggleXtreamSecondFlag(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        if (xtreamSettings.isAcceptSSL()) {
            xtreamSettings.setAcceptSSL(false);
            SnackbarHelper.showSnackbar(getResources().getString(2131952186), getActivity(), 0);
        } else {
            xtreamSettings.setAcceptSSL(true);
            SnackbarHelper.showSnackbar(getResources().getString(2131952187), getActivity(), 0);
        }

        PrefsStore.saveXtreamSettings(getContext(), xtreamSettings);
    }

    /**
     * Opens the video quality dialog; the chosen value comes back through local settings and is
     * shown by refreshRegionText.
     */
    private void showRegionDialog(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        DialogLauncher.showVideoQualityDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Premium button handler: when the auto server check option is off, or its checkbox was never
     * bound, it shows a long toast and opens nothing.
     */
    private void onPremiumClick(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        if (secondOptionCheckBox == null || !secondOptionCheckBox.isChecked()) {

            Toast.makeText(getContext(),
                    getResources().getString(2131952235),
                    Toast.LENGTH_LONG).show();

            return;
        }

        // Opens the auth dialog with the false, false flags, unlike showTrialDialog for temporary
        // users.
        AuthDialogFragment.newInstance(getContext(), false, false)
                .show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
    }

    /**
     * Opens the channels dialog, whose result is shown through refreshLanguageText.
     */
    private void showPromptDialog(View v) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        DialogLauncher.showChannelsDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Server row click for the local server section; unlike onHomepageClick it does not need
     * server settings.
     */
    private void openServerHome(View v) {

        if (getContext() == null)
            return;

        NavigationHelper.openIntro(getContext(), getActivity());
    }
    //endregion

    private void onResetClick(View v) {

        // Clears the selected live model and announces it only if one was set; the save runs in
        // both cases.
        if (getContext() == null || getActivity() == null)
            return;

        if (localSettings.getLiveModel() != null) {

            SnackbarHelper.showSnackbar(getResources().getString(2131952283),
                    getActivity(), 0);

            localSettings.setLiveModel(null);
        }

        // Saving even when nothing changed still goes through PrefsStore, so any listener reaction
        // depends on what the store writes.
        PrefsStore.saveLocalSettings(getContext(), localSettings);
    }

    /**
     * Called by EventBus while the fragment is registered between onStart and onStop.
     */
    @Subscribe
    public void onMessageEvent(RefreshSettings event) {

        AppLog.info("Nora_test: RefreshSettings:");

        if (getActivity() != null) {
            // Posted to the UI thread because the default EventBus mode delivers on the posting
            // thread and the handler touches views.
            getActivity().runOnUiThread(() -> refreshSubscribeText());
        }
    }

    /**
     * Detaches the listener so preference changes are not applied to a fragment that is no longer
     * in the foreground.
     */
    @Override
    public void onPause() {

        if (getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences(PrefsStore.PREFS_NAME, Context.MODE_PRIVATE);
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }

        super.onPause();
    }

    /**
     * Sets the toolbar subtitle only when the static HomeActivity instance exists, then attaches
     * the preference listener.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (getContext() != null) {

            if (HomeActivity.getInstance() != null) {
                HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(2131951962));
            }

            SharedPreferences prefs = getContext().getSharedPreferences(PrefsStore.PREFS_NAME, Context.MODE_PRIVATE);
            // Registered on PrefsStore.PREFS_NAME, the same file onPause unregisters from, so each
            // resume pairs with one pause.
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    /**
     * EventBus registration follows the visible lifetime, paired with the unregister in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * After a purchase, redraws the support and contact buttons on the UI thread.
     */
    @Subscribe
    public void onMessageEvent(NewPurchase event) {

        if (getActivity() == null)
            return;

        AppLog.info("Nora_test: NewPurchase:");

        getActivity().runOnUiThread(() -> refreshActionButtons());
    }

    //region Refresh Texts

    private void refreshFirstOptionRow() {

        // All three views must be bound; otherwise the refresh is skipped without touching
        // anything.
        if (firstOptionCheckBox == null)
            return;

        if (firstOptionRow == null)
            return;

        if (firstOptionDivider == null)
            return;

        // Restricted users never see this option: the row and its divider are hidden and the
        // checkbox is left as is.
        if (RegistrationState.isRestricted(getContext())) {
            firstOptionRow.setVisibility(View.GONE);
            firstOptionDivider.setVisibility(View.GONE);
            return;
        }

        // Label and checked state come from the same pair of strings used for every on/off row
        // here.
        if (localSettings.isMessageNotification()) {
            firstOptionCheckBox.setText(getResources().getString(2131952187));
            firstOptionCheckBox.setChecked(true);
        } else {
            firstOptionCheckBox.setText(getResources().getString(2131952186));
            firstOptionCheckBox.setChecked(false);
        }
    }

    /**
     * Shows the auto server check state; onPremiumClick reads the checked state this sets.
     */
    private void refreshSecondOptionRow() {

        if (secondOptionCheckBox == null)
            return;

        if (localSettings.isAutoServerCheck()) {
            secondOptionCheckBox.setText(getResources().getString(2131952187));
            secondOptionCheckBox.setChecked(true);
        } else {
            secondOptionCheckBox.setText(getResources().getString(2131952186));
            secondOptionCheckBox.setChecked(false);
        }
    }

    /**
     * Wrapper used by the RefreshSettings event to relabel the subscribe button.
     */
    private void refreshSubscribeText() {

        refreshSubscribeLabel();
    }

    /**
     * Wrapper used by the NewPurchase event to update the support button and related rows.
     */
    private void refreshActionButtons() {

        refreshSupportButton();
    }

    /**
     * Shows the normal notification state, skipped until bindSoundSection has set the checkbox.
     */
    private void refreshSoundCheckBox() {

        if (soundCheckBox == null)
            return;

        if (localSettings.isNormalNotification()) {
            soundCheckBox.setText(getResources().getString(2131952187));
            soundCheckBox.setChecked(true);
        } else {
            soundCheckBox.setText(getResources().getString(2131952186));
            soundCheckBox.setChecked(false);
        }
    }

    /**
     * Shows the stored video quality as a label by reverse lookup in a locale-specific map.
     */
    private void refreshRegionText() {

        if (regionText == null)
            return;

        final String region = localSettings.getVideoQuality();

        HashMap<String, String> map = AppConstants.qualityLabels;

        // Arabic and French devices use their own label maps; every other language uses the
        // default map.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            map = AppConstants.qualityLabelsArabic;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            map = AppConstants.qualityLabelsFrench;
        }

        // Unlike bindLanguageRow there is no break, so if two labels map to the same value the
        // last one in iteration order is shown; with no match the text stays unchanged.
        for (int index = 0; index < map.size(); index++) {

            final String key = new ArrayList<String>(map.keySet()).get(index);
            final String value = map.get(key);

            if (value.equals(region)) {
                regionText.setText(key);
            }
        }
    }

    /**
     * Shows the stored forward/rewind speed as a label from AppConstants.refreshIntervals, with no
     * locale variants.
     */
    private void refreshThemeText() {

        if (themeText == null)
            return;

        final String region = localSettings.getForwardRewindSpeed();

        HashMap<String, String> map = AppConstants.refreshIntervals;

        for (int index = 0; index < map.size(); index++) {

            final String key = new ArrayList<String>(map.keySet()).get(index);
            final String value = map.get(key);

            if (value.equals(region)) {
                themeText.setText(key);
            }
        }
    }

    /**
     * Shows the stored channels view mode as a label, using the Arabic or French map when the
     * device language matches.
     */
    private void refreshLanguageText() {

        if (languageText == null)
            return;

        final String lang = localSettings.getChannelsView();

        HashMap<String, String> map = AppConstants.viewModes;

        if (Locale.getDefault().getLanguage().equals("ar")) {
            map = AppConstants.viewModesArabic;
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            map = AppConstants.viewModesFrench;
        }

        for (int index = 0; index < map.size(); index++) {

            final String key = new ArrayList<String>(map.keySet()).get(index);
            final String value = map.get(key);

            if (value.equals(lang)) {
                languageText.setText(key);
            }
        }
    }

    /**
     * Shows the server auto-refresh flag; needs both the server settings and the checkbox.
     */
    private void refreshXtreamFirstFlag() {

        if (xtreamSettings == null)
            return;

        if (xtreamFirstCheckBox == null)
            return;

        if (xtreamSettings.isAutoRefresh()) {
            xtreamFirstCheckBox.setText(getResources().getString(2131952187));
            xtreamFirstCheckBox.setChecked(true);
        } else {
            xtreamFirstCheckBox.setText(getResources().getString(2131952186));
            xtreamFirstCheckBox.setChecked(false);
        }
    }

    /**
     * Shows the server accept-SSL flag with the same on/off labels.
     */
    private void refreshXtreamSecondFlag() {

        if (xtreamSettings == null)
            return;

        if (xtreamSecondCheckBox == null)
            return;

        if (xtreamSettings.isAcceptSSL()) {
            xtreamSecondCheckBox.setText(getResources().getString(2131952187));
            xtreamSecondCheckBox.setChecked(true);
        } else {
            xtreamSecondCheckBox.setText(getResources().getString(2131952186));
            xtreamSecondCheckBox.setChecked(false);
        }
    }

    //endregion

    //region Bind Views

    private void bindServerRows(final View view) {

        // Binds the four server rows for the "M3uUrl" and "Xtream" user agents; each row refreshes
        // itself as it is bound.
        bindServerRow(view);
        bindUsernameRow(view);
        bindXtreamSecondFlagRow(view);
        bindXtreamFirstFlagRow(view);

        // The delete row on this path asks for confirmation and then logs out.
        view.findViewById(2131363916).setOnClickListener(l -> showDeleteConfirm());
    }

    /**
     * Binds the video quality row; refreshRegionText needs localSettings, loaded earlier in
     * onCreateView.
     */
    private void bindRegionRow(final View view) {

        regionText = view.findViewById(2131362453);
        refreshRegionText();

        view.findViewById(2131362452).setOnClickListener(l -> showRegionDialog(l));
    }

    /**
     * Binds the speed row, which shows its value through refreshThemeText.
     */
    private void bindThemeRow(final View view) {

        themeText = view.findViewById(2131362729);
        refreshThemeText();

        view.findViewById(2131362728).setOnClickListener(view1 ->
                showThemeDialog(view1));
    }

    /**
     * Skipped entirely without a context, leaving the three fields null so later refreshes do
     * nothing.
     */
    private void bindFirstOptionRow(final View view) {

        if (getContext() == null)
            return;

        firstOptionCheckBox = view.findViewById(2131363361);

        firstOptionRow = view.findViewById(2131363360);
        firstOptionDivider = view.findViewById(2131363472);

        refreshFirstOptionRow();

        // The whole row is clickable, not just the checkbox; a tap toggles the stored flag.
        firstOptionRow.setOnClickListener(l -> toggleFirstOption(l));
    }

    /**
     * Binds the auto server check row and its checkbox.
     */
    private void bindSecondOptionRow(final View view) {

        if (getContext() == null)
            return;

        secondOptionCheckBox = view.findViewById(2131363476);
        refreshSecondOptionRow();

        view.findViewById(2131363475).setOnClickListener(l -> toggleSecondOption(l));
    }

    /**
     * Binds the live model row: its name or a default, plus a status text.
     */
    private void bindSubscriptionStatus(final View view) {

        if (getContext() == null)
            return;

        subscriptionText = view.findViewById(2131363708);
        subscriptionStatusText = view.findViewById(2131363710);

        refreshSubscriptionStatus();

        // A tap clears the selected live model through onResetClick.
        view.findViewById(2131363707).setOnClickListener(l -> onResetClick(l));
    }

    /**
     * Server section for the "FG" user agent: shows a server URL with the user name appended and
     * hides the rows that only apply to the other server types.
     */
    private void bindLocalServerSection(final View view) {

        // Stays empty when the settings, server settings or URL are missing.
        String serverValue = "";

        if (getContext() != null && PrefsStore.getSettings(getContext()) != null) {

            SettingsModel settingsModel = PrefsStore.getSettings(getContext());

            if (settingsModel.getServerSettingsModel() != null) {

                ServerSettingsModel serverSettingsModel = settingsModel.getServerSettingsModel();

                if (serverSettingsModel.getServerUrl() != null) {
                    serverValue = "" + serverSettingsModel.getServerUrl();
                }
            }
        }

        // Example: server URL "s" and user name "n" give "s/n"; with no stored URL but a user, the
        // label is "/n"; with no user info it is just "s".
        final String finalValue = (getContext() != null && PrefManager.getUserInfo(getContext()) != null)
                ? serverValue + "/" + PrefManager.getUserInfo(getContext()).getName()
                : serverValue;

        // server
        serverText = view.findViewById(2131363918);
        // Set directly rather than through refreshServerText, which would need server settings
        // this path does not use.
        serverText.setText(finalValue);

        view.findViewById(2131363917).setOnClickListener(l -> openServerHome(l));

        // remove options
        view.findViewById(2131361913).setVisibility(View.GONE);
        // Hides the username, flag and other rows bound only in bindServerRows, so they show no
        // stale layout values.
        view.findViewById(2131363909).setVisibility(View.GONE);
        view.findViewById(2131362319).setVisibility(View.GONE);
        view.findViewById(2131363912).setVisibility(View.GONE);
        view.findViewById(2131361815).setVisibility(View.GONE);
        view.findViewById(2131363907).setVisibility(View.GONE);

        // Same confirm-then-logout action as in bindServerRows.
        view.findViewById(2131363916).setOnClickListener(l -> showDeleteConfirm());
    }

    /**
     * Server URL row for the "M3uUrl" and "Xtream" user agents; a tap goes through
     * onHomepageClick.
     */
    private void bindServerRow(final View view) {

        // server
        serverText = view.findViewById(2131363918);
        refreshServerText();

        view.findViewById(2131363917).setOnClickListener(l -> onHomepageClick(l));
    }

    /**
     * Hides the business row and a second view when the business URL is blank, otherwise opens the
     * URL in a dialog on tap.
     */
    private void bindBusinessLink(final View view) {

        try {

            if (getContext() == null)
                return;

            SettingsModel settingsModel = PrefsStore.getSettings(getContext());

            // Missing settings or server settings throw here; the catch logs it and the row stays
            // as laid out.
            final String url = settingsModel.getServerSettingsModel().getBusinessUrl();

            if (StringUtils.isBlank(url)) {
                // The second id is the same one held by emailDivider, so a blank business URL also
                // hides that divider.
                view.findViewById(2131362421).setVisibility(View.GONE);
                view.findViewById(2131362487).setVisibility(View.GONE);
            } else {

                view.findViewById(2131362421).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (getContext() == null)
                            return;

                        if (getActivity() == null)
                            return;

                        // The URL is reread at tap time, so a newer stored value is used.
                        DialogLauncher.showUrlDialog(getContext(),
                                PrefsStore.getSettings(getContext()).getServerSettingsModel().getBusinessUrl(),
                                getActivity().getSupportFragmentManager());
                    }
                });
            }
        } catch (Throwable e) {
            AppLog.info("nora_test: business: error = %s", e.getMessage());
        }
    }

    /**
     * Same pattern as the business link, for the privacy policy URL and its divider.
     */
    private void bindPrivacyLink(final View view) {

        try {

            if (getContext() == null)
                return;

            SettingsModel settingsModel = PrefsStore.getSettings(getContext());

            final String url = settingsModel.getServerSettingsModel().getPrivacyPolicyUrl();

            if (StringUtils.isBlank(url)) {
                view.findViewById(2131363542).setVisibility(View.GONE);
                view.findViewById(2131363543).setVisibility(View.GONE);
            } else {

                view.findViewById(2131363542).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (getContext() == null)
                            return;

                        if (getActivity() == null)
                            return;

                        DialogLauncher.showUrlDialog(getContext(),
                                PrefsStore.getSettings(getContext()).getServerSettingsModel().getPrivacyPolicyUrl(),
                                getActivity().getSupportFragmentManager());
                    }
                });
            }
        } catch (Throwable e) {
            AppLog.info("nora_test: privacy_policy: error = %s", e.getMessage());
        }
    }

    /**
     * Same pattern for the legal URL and its divider.
     */
    private void bindLegalLink(final View view) {

        try {

            if (getContext() == null)
                return;

            SettingsModel settingsModel = PrefsStore.getSettings(getContext());

            final String url = settingsModel.getServerSettingsModel().getLegalUrl();

            if (StringUtils.isBlank(url)) {
                view.findViewById(2131363092).setVisibility(View.GONE);
                view.findViewById(2131363093).setVisibility(View.GONE);
            } else {

                view.findViewById(2131363092).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (getContext() == null)
                            return;

                        if (getActivity() == null)
                            return;

                        DialogLauncher.showUrlDialog(getContext(),
                                PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl(),
                                getActivity().getSupportFragmentManager());
                    }
                });
            }
        } catch (Throwable e) {
            AppLog.info("nora_test: legal: error = %s", e.getMessage());
        }
    }

    /**
     * Same pattern for the FAQ URL; openHelpCenter opens the same URL directly.
     */
    private void bindFaqsLink(final View view) {

        try {

            if (getContext() == null)
                return;

            SettingsModel settingsModel = PrefsStore.getSettings(getContext());

            final String url = settingsModel.getServerSettingsModel().getFaqsUrl();

            if (StringUtils.isBlank(url)) {
                view.findViewById(2131362695).setVisibility(View.GONE);
                view.findViewById(2131362696).setVisibility(View.GONE);
            } else {

                view.findViewById(2131362695).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (getContext() == null)
                            return;

                        if (getActivity() == null)
                            return;

                        DialogLauncher.showUrlDialog(getContext(),
                                PrefsStore.getSettings(getContext()).getServerSettingsModel().getFaqsUrl(),
                                getActivity().getSupportFragmentManager());
                    }
                });
            }
        } catch (Throwable e) {
            AppLog.info("nora_test: faqs: error = %s", e.getMessage());
        }
    }

    /**
     * Same pattern for the tutorial video URL, but a tap opens it through NavigationHelper rather
     * than a dialog.
     */
    private void bindTutorialLink(final View view) {

        try {

            if (getContext() == null)
                return;

            SettingsModel settingsModel = PrefsStore.getSettings(getContext());

            final String url = settingsModel.getServerSettingsModel().getTutorialVideo();

            if (StringUtils.isBlank(url)) {
                view.findViewById(2131363860).setVisibility(View.GONE);
                view.findViewById(2131363863).setVisibility(View.GONE);
            } else {

                view.findViewById(2131363860).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No attachment checks here, unlike the other link rows.
                        NavigationHelper.openUrl(getContext(),
                                PrefsStore.getSettings(getContext()).getServerSettingsModel().getTutorialVideo());
                    }
                });
            }
        } catch (Throwable e) {
            AppLog.info("nora_test: tutorialVideo: error = %s", e.getMessage());
        }
    }

    /**
     * The email row is hidden for purchasers and when no support email is configured; otherwise a
     * tap opens email or chat.
     */
    private void bindEmailRow() {

        if (getContext() == null)
            return;

        // Purchasers are offered the contact button from refreshSupportButton instead.
        if (BillingUtils.isPurchased(getContext())) {
            emailText.setVisibility(View.GONE);
            emailDivider.setVisibility(View.GONE);
        } else if (StringUtils.isBlank(PrefsStore.getSettings(getContext()).getServerSettingsModel().getSupportEmail())) {
            emailText.setVisibility(View.GONE);
            emailDivider.setVisibility(View.GONE);
        } else {

            emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getContext() == null)
                        return;

                    // With chat off, a mailto chooser opens for the support email; with chat on, a
                    // chat with the admin email opens.
                    if (!PrefManager.isChatEnabled(getContext())) {

                        // The mailto URI carries only the address; the chooser lets the user pick
                        // a mail app.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", PrefsStore.getSettings(getContext()).getServerSettingsModel().getSupportEmail(), null));

                        startActivity(Intent.createChooser(intent, "Send Email"));
                    } else {
                        openChatWith(PrefsStore.getSettings(getContext()).getServerSettingsModel().getAdminEmail());
                    }
                }
            });
        }
    }

    /**
     * Binds the username row; the value comes from refreshUsernameText and a tap opens the name
     * dialog.
     */
    private void bindUsernameRow(final View view) {

        usernameText = view.findViewById(2131363910);
        refreshUsernameText();

        view.findViewById(2131363909).setOnClickListener(l -> showXtreamDialog(l));
    }

    /**
     * Binds the server auto-refresh row; without a context the checkbox stays null and refreshes
     * skip it.
     */
    private void bindXtreamFirstFlagRow(final View view) {

        if (getContext() == null)
            return;

        xtreamFirstCheckBox = view.findViewById(2131363908);
        refreshXtreamFirstFlag();

        view.findViewById(2131363907).setOnClickListener(l -> toggleXtreamFirstFlag(l));
    }

    /**
     * Binds the server accept-SSL row with the same pattern.
     */
    private void bindXtreamSecondFlagRow(final View view) {

        if (getContext() == null)
            return;

        xtreamSecondCheckBox = view.findViewById(2131363913);
        refreshXtreamSecondFlag();

        view.findViewById(2131363912).setOnClickListener(l -> toggleXtreamSecondFlag(l));
    }

    /**
     * The premium button and its neighbouring view exist only for the "FG" user agent; they are
     * hidden otherwise.
     */
    private void bindPremiumButton(final View view) {

        if (getContext() != null) {

            if (MyApplication.userAgent.equals("FG")) {
                view.findViewById(2131362516).setOnClickListener(l -> onPremiumClick(l));
            } else {
                view.findViewById(2131362516).setVisibility(View.GONE);
                view.findViewById(2131362515).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides visibility of the subscribe and support buttons and hides their shared container
     * when both end up hidden.
     */
    private void bindSubscriptionButtons(final View view) {

        if (getContext() == null)
            return;

        //region Subscribe Button

        if (MyApplication.userAgent.equals("FG")) {

            // A missing settings object hides the subscribe button instead of throwing.
            SettingsModel settingsModel = PrefsStore.getSettings(getContext());

            if (settingsModel == null) {
                subscribeButton.setVisibility(View.GONE);
            } else {

                AdsModel adsModel = settingsModel.getAdsModel();

                // The subscribe button is kept only for "FG" users with an available coupon; its
                // label comes from refreshSubscribeLabel.
                if (adsModel != null && adsModel.isCouponAvailable()) {

                    // bind the listener
                    subscribeButton.setOnClickListener(l -> onUpgradeClick(l));

                    // show the button's title
                    refreshSubscribeLabel();
                } else {
                    subscribeButton.setVisibility(View.GONE);
                }
            }
        } else {
            subscribeButton.setVisibility(View.GONE);
        }

        //endregion

        //region Support Button

        if (PrefsStore.getSettings(getContext()).getAdsModel().isBillingAvailable()) {

            // Billing availability is read from ads settings without a null check, unlike the
            // subscribe branch above; purchase state then sets the label.
            refreshSupportButton();

            supportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportDialogs.show(getActivity(), requireActivity().getSupportFragmentManager());
                }
            });
        } else {
            supportButton.setVisibility(View.GONE);
        }

        //endregion

        //region Other cases

        if (subscribeButton.getVisibility() == View.GONE && supportButton.getVisibility() == View.GONE) {
            // Hides the container only when neither button remains.
            view.findViewById(2131363530).setVisibility(View.GONE);
        }

        //endregion
    }

    /**
     * Premium row shown only to "FG" users who have not purchased; the row's text and click depend
     * on whether the user is temporary.
     */
    private void bindPremiumRow(final View view) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        // Purchasers and other user agents lose the whole row and no listener is set.
        if (!MyApplication.userAgent.equals("FG") || BillingUtils.isPurchased(getContext())) {

            view.findViewById(2131363546).setVisibility(View.GONE);
            return;
        }

        TextView premiumText = view.findViewById(2131363545);

        // Temporary users get a different label; others keep the layout text.
        if (RegistrationState.isTempUser(getContext())) {
            premiumText.setText(getResources().getString(2131951900));
        }

        view.findViewById(2131363545).setOnClickListener(l -> showTrialDialog(l));
    }

    /**
     * Switches on the user agent to choose between the server rows, the local server section or
     * hiding the section.
     */
    private void bindPlatformSection(final View view) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        final String mode = MyApplication.userAgent;

        // A string switch, so the value must match a case exactly; anything else hides the
        // section.
        switch (mode) {

            case "M3uUrl":
            case "Xtream":
                bindServerRows(view);
                break;

            case "FG":
                bindLocalServerSection(view);
                break;

            default:
                view.findViewById(2131363914).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called at bind time and after a purchase; it changes nothing while no purchase is recorded.
     */
    private void refreshSupportButton() {

        if (getContext() == null)
            return;

        // After purchase, the support button is relabeled and the subscribe button hidden.
        if (BillingUtils.isPurchased(getContext())) {

            supportButton.setText(getContext().getResources().getString(2131952248));
            subscribeButton.setVisibility(View.GONE);

            // With chat enabled, purchasers lose the email row and get a contact button that opens
            // a chat with the paid admin email.
            if (PrefManager.isChatEnabled(getContext())) {

                emailText.setVisibility(View.GONE);
                emailDivider.setVisibility(View.GONE);

                contactButton.setVisibility(View.VISIBLE);

                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        openChatWith(PrefsStore.getSettings(getContext()).getServerSettingsModel().getAdminEmailPaid());
                    }
                });
            }
        }
    }

    /**
     * Shows either a coupon label with its end date or a default label on the subscribe button.
     */
    private void refreshSubscribeLabel() {

        if (getContext() == null)
            return;

        if (subscribeButton == null)
            return;

        // Both conditions are needed: an active coupon with an empty end date falls back to the
        // default label.
        if (PrefsStore.getSettings(getContext()).getAdsModel().isCouponActive()
                && !StringUtils.isEmpty(PrefsStore.getSettings(getContext()).getAdsModel().getCouponEndDate())) {

            // Example: label "L" and end date "E" give " L E", including the leading space.
            String title = " " + getContext().getResources().getString(2131952225) +
                    " " + PrefsStore.getSettings(getContext()).getAdsModel().getCouponEndDate();

            subscribeButton.setText(title);

        } else {
            subscribeButton.setText(getContext().getResources().getString(2131952226));
        }
    }

    /**
     * Opens a chat with the given id inside this activity, replacing the current fragment in the
     * main container.
     */
    private void openChatWith(final String friendId) {

        if (getContext() == null)
            return;

        if (getActivity() == null)
            return;

        Fragment fragment = new ChatFragment();
        Bundle args = new Bundle();

        // The chat partner's display name is a fixed resource string; only the id comes from the
        // caller.
        final UserModel friendModel = new UserModel(
                friendId, getContext().getResources().getString(2131952340), "m");

        // The partner is passed as JSON under "ATTR_FRIEND", with "ACTIVITY_CHAT" marking where
        // the chat was opened from.
        args.putString("ATTR_FRIEND", UserModel.toJson(friendModel));
        args.putString("activity", "ACTIVITY_CHAT");

        fragment.setArguments(args);

        // Added to the back stack under this class's simple name, so back returns to the settings
        // screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(2131362721, fragment)
                .addToBackStack(this.getClass().getSimpleName())
                .commit();
    }

    /**
     * Shows the selected live model's name with one status text, or the off label with another
     * when none is set.
     */
    private void refreshSubscriptionStatus() {

        if (subscriptionText == null)
            return;

        if (subscriptionStatusText == null)
            return;

        // onResetClick clears this model, after which the else branch shows the default texts.
        if (localSettings.getLiveModel() != null) {
            subscriptionText.setText(localSettings.getLiveModel().getName());
            subscriptionStatusText.setText(getResources().getString(2131952335));
        } else {
            subscriptionText.setText(getResources().getString(2131952186));
            subscriptionStatusText.setText(getResources().getString(2131952333));
        }
    }

    //endregion
}
