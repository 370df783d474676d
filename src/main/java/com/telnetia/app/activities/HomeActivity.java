/*
 * Hosts the app's main screen: a navigation drawer whose selection picks the fragment shown in the
 * main content area, a drawer header with either a chat profile and online status or a row of
 * social-link buttons, and the toolbar, ads, billing and startup prompts. A drawer pick goes
 * through selectDrawerItem, which builds the fragment and its arguments, and the drawer-close
 * listener then commits it. openInitialFragment picks the first screen from intent extras or the
 * saved drawer item. Profile and background images flow from pickImage through the picker and
 * cropper into handleCropResult. EventBus events, registered between onStart and onStop, update
 * the online status, ads and upload progress.
 */
package com.telnetia.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentatro.STP;
import com.braroRia.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.billing.event.NewPurchase;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.event.ImageUploaded;
import com.telnetia.app.chat.model.event.MyOnlineStatus;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.telnetia.app.db.LiveDatabase;
import com.telnetia.app.fragments.AppListFragment;
import com.telnetia.app.fragments.SettingsFragment;
import com.telnetia.app.fragments.FragmentConstants;
import com.telnetia.app.fragments.MatchesOfDayFragment;
import com.telnetia.app.models.data.LiveModel;
import com.telnetia.app.models.data.LocalSettingsModel;
import com.telnetia.app.models.data.settings.SocialModel;
import com.telnetia.app.models.event.RefreshSettings;
import com.telnetia.app.services.SwipOutService;
import com.yalantis.ucrop.UCrop;

import app.network2.FavouriteRequest;
import app.network2.LiveByIdRequest;
import app.network2.LiveByTopicRequest;

import app.ui.ShowListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.chat.ui.ChatFriendsFragment;

import app.ads.AdManager;
import app.dialogs.AuthDialogFragment;
import com.telnetia.app.billing.BillingManager;
import com.telnetia.app.billing.BillingUtils;
import app.dialogs.DialogLauncher;
import app.log.AppLog;
import app.m3u.M3uLoader;
import app.chat.prefs.ImageUtils;
import app.chat.prefs.PrefManager;
import app.chat.prefs.XmppManager;
import app.util.DeviceInfo;
import app.util.FavouriteHelper;
import app.util.ImageCropper;
import app.util.KeyboardUtils;
import app.util.NavigationHelper;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.util.RegistrationState;
import app.util.StringUtils;
import app.util.WindowHelper;

public class HomeActivity extends AppCompatActivity {

    /**
     * Fragment waiting to be shown; selectDrawerItem fills it and the drawer-close listener
     * commits it to main_content and sets it back to null, so null means no swap is pending.
     */
    private Fragment currentFragment = null;
    /**
     * Set in onCreateOptionsMenu; stays null until the options menu has been built, which
     * setAddItemVisible checks before using it.
     */
    Menu optionsMenu;
    public Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private LinearProgressIndicator progressIndicator;
    /**
     * Arguments built by selectDrawerItem for the pending fragment, always holding "activity" =
     * "ACTIVITY_HOME" plus a "type" for the channel-list screens; applied when the fragment is
     * committed.
     */
    private Bundle fragmentArguments;
    private ImageView statusIcon;
    private TextView statusText;
    private ImageView profileImage;
    private ProgressBar uploadProgress;
    /**
     * Object returned by the first banner setup in onCreate; onResume sets up the banner again
     * only while this is null, and that later result is not stored here.
     */
    private Object homeSession;

    /**
     * Assigned in onCreate and not cleared in onDestroy, so getInstance returns the most recently
     * created HomeActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeActivity instance;

    /**
     * Created in onCreate only when the stored ads settings report billing as available; otherwise
     * it stays null.
     */
    private BillingManager adManager;
    /**
     * Registered as a field initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires. A null Uri means the user left the
     * picker without choosing, and nothing happens.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher =
            this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result != null) {
                        // Hands the chosen image to the cropper with the request code stored by
                        // pickImage, so the crop result later reaches handleCropResult as either a
                        // profile or a background image.
                        ImageCropper.startImageCrop(getApplicationContext(),
                                HomeActivity.this,
                                result,
                                pendingRequestCode);
                    }
                }
            });

    /**
     * Request code of the image pick in progress: 1 for the profile picture and 2 for the
     * background, matching the branches in onActivityResult and handleCropResult.
     */
    int pendingRequestCode = 0;

    /**
     * Selects a drawer item by id, falling back to the tv item when the id is not in the menu; for
     * example a stored id of 0 selects tv. Used at startup so a stale saved selection still opens
     * a screen.
     */
    private void checkMenuItem(int id) {
        Menu menu = navigationView.getMenu();
        MenuItem item = menu.findItem(id);
        if (item == null) {
            item = menu.findItem(R.id.tv);
        }
        selectDrawerItem(item);
    }

    private void setupNavigationDrawer(NavigationView navigationView) {
        // Null tint keeps the menu icons in their own colors instead of the view's tint.
        this.navigationView.setItemIconTintList(null);
        // Drawer clicks go through onDrawerItemSelected, which can refuse the messages item for
        // restricted users.
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                KeyboardUtils.hideKeyboard(HomeActivity.this);
                if (PrefManager.isLoggedIn(getApplicationContext())) {
                    // Reloads the header picture on each opening so a changed profile image shows
                    // without recreating the activity.
                    WindowHelper.loadBackgroundImage(HomeActivity.this, profileImage);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The fragment swap is deferred until the drawer has finished closing. Every
                // fragment is removed and the whole back stack popped first, so the new screen
                // always starts from an empty stack and back then reaches the exit dialog.
                try {
                    if (currentFragment != null) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        for (Fragment f : fm.getFragments()) {
                            if (f != null) {
                                transaction.remove(f);
                            }
                        }
                        // Inclusive pop with a null name clears every back-stack entry.
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        currentFragment.setArguments(fragmentArguments);
                        transaction
                                .setCustomAnimations(R.anim.fade_in,
                                        R.anim.fade_out)
                                .replace(R.id.main_content, currentFragment)
                                .commit();
                        // Cleared so the next close of the drawer without a new selection does not
                        // commit the same fragment again.
                        currentFragment = null;
                    }
                } catch (IllegalStateException ignored) {
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }

            @Override
            public void onDrawerSlide(View view, float v) {
            }
        });
    }

    /**
     * Builds the drawer header in one of two forms. For the "FG" user agent with registration
     * enabled it shows profile picture and online status and hides the social-link area. Otherwise
     * it hides the status area and fills the social-link area instead, leaving statusIcon,
     * statusText, profileImage and uploadProgress unset.
     */
    private void setupNavHeader() {
        View headerView = navigationView.getHeaderView(0);
        LinearLayout dynamicContent = headerView.findViewById(R.id.dynamicContent);
        if (!RegistrationState.isRegistrationDisabled(getApplicationContext())
                && MyApplication.userAgent.equals("FG")
        ) {
            dynamicContent.setVisibility(View.GONE);

            statusIcon = headerView.findViewById(R.id.statusIcon);
            statusText = headerView.findViewById(R.id.statusText);
            profileImage = headerView.findViewById(R.id.imageView);
            uploadProgress = headerView.findViewById(R.id.progress_bar);
            // Restricted users get the sign-in dialog instead of the profile screen; the check
            // runs on every click, so a change of state takes effect without rebuilding the
            // header.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RegistrationState.isRestricted(getApplicationContext())) {
                        AuthDialogFragment
                                .newInstance(getApplicationContext(), true, false)
                                .show(getSupportFragmentManager(),
                                        getClass().getSimpleName());
                    } else {
                        if (drawerLayout != null) {
                            drawerLayout.closeDrawers();
                        }
                        NavigationHelper.openProfile(HomeActivity.this);
                    }
                }
            });
            // The status frame is clickable only when the header was built for a restricted user;
            // otherwise the profile picture is loaded right away.
            if (RegistrationState.isRestricted(getApplicationContext())) {
                LinearLayout statusFrame = headerView.findViewById(R.id.statusFrame);
                statusFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RegistrationState.isRestricted(getApplicationContext())) {
                            AuthDialogFragment
                                    .newInstance(getApplicationContext(), true, false)
                                    .show(getSupportFragmentManager(),
                                            getClass().getSimpleName());
                        }
                    }
                });
            } else {
                WindowHelper.loadBackgroundImage(this, profileImage);
            }
        } else {
            LinearLayout statusFrame = headerView.findViewById(R.id.statusFrame);
            statusFrame.setVisibility(View.GONE);

            List<SocialModel> linksData =
                    PrefsStore
                            .getSettings(getApplicationContext())
                            .getSocialModelArraylist();
            // Adds one button per social entry with a non-empty URL, in list order; entries with
            // an empty URL are skipped, so an empty list leaves the area with no buttons.
            for (SocialModel item : linksData) {
                if (!StringUtils.isEmpty(item.getUrl())) {
                    // Inflated with attachToRoot false so the layout parameters come from the
                    // container while the view is added explicitly below.
                    ImageButton button = (ImageButton) getLayoutInflater().inflate(R.layout.social_button_frame,
                            dynamicContent, false);
                    button.setOnClickListener(view -> openSocialLink(item, view));
                    button.setContentDescription(item.getTitle());
                    ImageUtils.loadImage(this,
                            getApplicationContext(),
                            item.getImage(),
                            item.getTitle(),
                            R.drawable.colorPrimaryTransparent30,
                            button);
                    dynamicContent.addView(button);
                }
            }
        }
    }

    /**
     * The toggle both draws the hamburger icon on the toolbar and listens to the drawer; each open
     * and close rebuilds the options menu so onPrepareOptionsMenu runs again.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the icon with the current drawer state; onPostCreate repeats this once the
        // restored state is known.
        drawerToggle.syncState();
    }

    /**
     * Must run before setupDrawerToggle, which needs the toolbar field. The home button is enabled
     * without the up arrow, so the drawer toggle supplies the icon.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Chooses a request by the second argument: the favourite topic fetches favourites, only when
     * logged in, and any other value fetches live items by topic with both arguments. Callers pass
     * a live model's type first and its topic id second.
     */
    private void sendLiveEvent(String user_id, String name) {
        if (name.equals(FragmentConstants.FAVOURITE_TOPIC)) {
            if (PrefManager.isLoggedIn(getApplicationContext())) {
                FavouriteRequest piRequest =
                        new FavouriteRequest(
                                getApplicationContext(),
                                FavouriteRequest.getClassName());

                piRequest.fetch("live_fav", null);
            }
        } else {
            LiveByTopicRequest searchRequest =
                    new LiveByTopicRequest(getApplicationContext(),
                            "message_live");
            searchRequest.fetchLiveByTopic(user_id, name);
        }
    }

    /**
     * Decodes the cropped image and acts on it by request state: 1 uploads it as the profile
     * picture and shows the upload spinner, which the ImageUploaded event hides again; 2 stores it
     * under the name "background" and refreshes the window style. A failed decode is logged and
     * ends the method silently; only a missing crop output shows the error toast.
     */
    private void handleCropResult(Intent data, int requestState) {
        Uri res = UCrop.getOutput(data);
        if (res != null) {
            Bitmap bitmap = null;
            try {
                // ImageDecoder exists from API 28; older versions use the MediaStore call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bitmap = ImageDecoder.decodeBitmap(
                            ImageDecoder.createSource(getContentResolver(), res));
                } else {
                    bitmap = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), res);
                }
            } catch (IOException e) {
                AppLog.info("dev_test: handleCropResult: error %s",
                        e.getMessage());
            }
            if (bitmap == null) {
                return;
            }
            if (requestState == 1) {
                uploadProgress.setVisibility(View.VISIBLE);
                MyInfoModel user =
                        PrefManager
                                .getUserInfo(getApplicationContext());
                if (user != null) {
                    // The upload URL is the chat server base URL from settings with "uploadImage"
                    // appended directly, no separator added.
                    ImageUtils.uploadImage(this,
                            bitmap,
                            "profile",
                            user.getId(),
                            PrefsStore
                                    .getSettings(getApplicationContext())
                                    .getServerSettingsModel()
                                    .getChatHttpUrl() + "uploadImage");
                }
            } else if (requestState == 2) {
                ImageUtils.saveImageToStorage(getApplicationContext(), bitmap,
                        "background",
                        "jpg");
                // The background choice is persisted in local settings so it survives restarts.
                LocalSettingsModel data1 =
                        PrefsStore
                                .getLocalSettings(getApplicationContext());
                data1.setBackground("background");
                PrefsStore
                        .saveLocalSettings(getApplicationContext(), data1);
                applyStatusBarStyle();
            }
        } else if (!isFinishing()) {
            Toast.makeText(HomeActivity.this,
                    getResources().getString(R.string.data_is_incorrect),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returning false keeps the messages item unselected while the sign-in dialog is shown to a
     * restricted user; every other item is selected and the click accepted.
     */
    private boolean onDrawerItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_messages
                && RegistrationState.isRestricted(getApplicationContext())) {

            AuthDialogFragment
                    .newInstance(getApplicationContext(), true, false)
                    .show(getSupportFragmentManager(),
                            getClass().getSimpleName());
            return false;
        }
        selectDrawerItem(menuItem);
        return true;
    }

    private void openSocialLink(SocialModel model, View view) {
        NavigationHelper.openUrl(HomeActivity.this,
                model.getUrl());
    }

    /**
     * Reads the current chat login state, so the status is correct on resume even if a
     * MyOnlineStatus event arrived while the activity was unregistered.
     */
    private void refreshOnlineStatus() {
        boolean b = ConnectXmpp
                .getLoginState()
                .equals(XmppManager.LoginState.LOGGED_IN);
        applyOnlineStatus(b);
    }

    /**
     * The catch also covers the social-link header, where the status views were never looked up
     * and are null.
     */
    private void applyOnlineStatus(boolean b) {
        try {
            if (b) {
                statusIcon.setBackgroundResource(R.drawable.status_online);
                statusText.setText(getResources().getText(R.string.online));
                statusText.setTextColor(
                        getResources().getColor(R.color.colorOnLine));
            } else {
                statusIcon.setBackgroundResource(R.drawable.status_offline);
                statusText.setText(getResources().getText(R.string.offline));
                statusText.setTextColor(
                        getResources().getColor(R.color.colorOffLine));
            }
        } catch (Throwable e) {
            AppLog.info("dev_test: HomeActivity:" +
                            " onlineStatus error = %s",
                    e.getMessage()
            );
        }
    }

    /**
     * Picks the first screen from intent extras, in this priority: "KEY_RELOAD" opens settings,
     * "message" opens the friends chat, "tab" opens the named section, and with none of these a
     * fresh start opens the saved drawer item and possibly a live item. Each extra is removed
     * after use so a later recreation does not repeat it.
     */
    private void openInitialFragment(Bundle savedInstanceState) {
        if (!StringUtils
                .isEmpty(getIntent()
                        .getStringExtra("KEY_RELOAD"))
        ) {
            try {
                getIntent().removeExtra("KEY_RELOAD");
                // The settings fragment is committed directly; the checkMenuItem call that follows
                // only updates the checked item, title and saved selection, since the fragment it
                // creates is discarded when currentFragment is set to null.
                currentFragment = SettingsFragment.class.newInstance();
                Bundle data2 = new Bundle();
                data2.putString("activity",
                        "ACTIVITY_HOME");
                currentFragment.setArguments(data2);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_content, currentFragment)
                        .commit();
                checkMenuItem(R.id.nav_settings);
                currentFragment = null;
            } catch (Exception e) {
                AppLog.info("Dev_test: HomeActivity:" +
                                " onResume: KEY_RELOAD error = %s",
                        e.getMessage()
                );
            }
        } else if (!StringUtils
                .isEmpty(getIntent()
                        .getStringExtra("message"))
        ) {
            try {
                getIntent().removeExtra("message");
                // Same pattern as the reload branch, for the chat friends screen.
                currentFragment = ChatFriendsFragment.class.newInstance();

                Bundle data2 = new Bundle();
                data2.putString("activity",
                        "ACTIVITY_HOME");
                currentFragment.setArguments(data2);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_content, currentFragment)
                        .commit();
                checkMenuItem(R.id.menu_messages);
                currentFragment = null;
            } catch (Exception e) {
                AppLog.info("Dev_test: HomeActivity:" +
                                " onResume: KEY_MESSAGE error = %s",
                        e.getMessage()
                );
            }
        } else if (!StringUtils
                .isEmpty(getIntent()
                        .getStringExtra("tab"))
        ) {
            try {
                AppLog.info("Dev_test: normal: normal: normal error = %s",
                        getIntent()
                                .getStringExtra("tab")
                );
                // checkMenuItem in each case makes selectDrawerItem replace currentFragment with a
                // fresh instance of the same class, so the instance created just above is dropped
                // and arguments set after the call land on the replacement. Unknown tab values,
                // like "tv", open the channel list.
                switch (getIntent().getStringExtra("tab")) {
                    case "radio":
                        currentFragment = FragmentConstants.class
                                .newInstance();
                        checkMenuItem(R.id.radio);
                        Bundle data1 = new Bundle();
                        data1.putString("type",
                                "radio");
                        currentFragment.setArguments(data1);
                        break;
                    case "multy_player":
                        currentFragment = AppListFragment.class
                                .newInstance();
                        checkMenuItem(R.id.bookmarks);
                        break;
                    case "shows":
                        currentFragment = ShowListFragment.class
                                .newInstance();
                        checkMenuItem(R.id.nav_shows);
                        break;
                    case "sport":
                        currentFragment = MatchesOfDayFragment.class
                                .newInstance();
                        checkMenuItem(R.id.nav_watch);
                        break;
                    case "settings":
                        currentFragment = SettingsFragment.class
                                .newInstance();
                        checkMenuItem(R.id.nav_settings);
                        break;
                    case "tv":
                    default:
                        currentFragment = FragmentConstants.class
                                .newInstance();
                        checkMenuItem(R.id.tv);
                        Bundle data2 = new Bundle();
                        // The "FG" user agent shows the tv list; other agents show the playlist
                        // channels stored under "M3U_MODEL".
                        if (MyApplication.userAgent.equals("FG")) {
                            data2.putString("type",
                                    "tv");
                        } else {
                            data2.putString("type",
                                    "M3U_MODEL");
                        }
                        currentFragment.setArguments(data2);
                        break;
                }
                // Clears all extras so the tab is not applied again on the next creation.
                getIntent().replaceExtras(new Bundle());
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_content, currentFragment)
                        .commit();
                currentFragment = null;
            } catch (Exception e) {
                AppLog.info("Dev_test: HomeActivity:" +
                                " onResume: KEY_MESSAGE error = %s",
                        e.getMessage()
                );
            }
        } else
            // startup action
            if (savedInstanceState == null) {
                try {
                    // The saved drawer id drives selectDrawerItem, which fills currentFragment and
                    // fragmentArguments; they are committed right away instead of waiting for a
                    // drawer close.
                    checkMenuItem(PrefsStore
                            .getLocalSettings(getApplicationContext())
                            .getSelectedDrawerItem());
                    // If selectDrawerItem could not create the fragment, the resulting exception
                    // is caught by the outer handler below and the live-item steps are skipped.
                    currentFragment.setArguments(fragmentArguments);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_content, currentFragment)
                            .commit();
                    currentFragment = null;
                    // A live item passed as JSON in the intent takes priority over the one saved
                    // in local settings.
                    if (!StringUtils
                            .isEmpty(getIntent()
                                    .getStringExtra("LIVE_MODEL"))
                    ) {
                        try {
                            LiveModel live_model =
                                    LiveModel
                                            .fromJson(getIntent()
                                                    .getStringExtra("LIVE_MODEL"));
                            if (live_model != null) {
                                if (MyApplication.userAgent.equals("FG")
                                        && !StringUtils
                                        .isEmpty(live_model.getType())
                                        && !StringUtils
                                        .isEmpty(live_model.getIdTopic())
                                ) {
                                    sendLiveEvent(live_model.getType(),
                                            live_model.getIdTopic());
                                }
                                // Extras are cleared before opening the live item so recreating
                                // this activity does not open it a second time.
                                getIntent().replaceExtras(new Bundle());
                                NavigationHelper.openLive(HomeActivity.this,
                                        live_model);
                            }
                        } catch (Exception e) {
                            AppLog.info("Dev_test: HomeActivity:" +
                                            " onResume: LIVE_MODEL error = %s",
                                    e.getMessage()
                            );
                        }
                    } else if (PrefsStore
                            .getLocalSettings(getApplicationContext())
                            .getLiveModel() != null
                    ) {
                        // Reopens the last saved live item. With "FG", a type and topic id send
                        // the topic request; otherwise a request by id is made with the list's
                        // string form, e.g. id "42" gives "[42]". Other agents only open the item.
                        try {
                            LiveModel live_model =
                                    PrefsStore
                                            .getLocalSettings(getApplicationContext())
                                            .getLiveModel();
                            if (live_model != null) {
                                if (MyApplication.userAgent.equals("FG")) {
                                    if (!StringUtils
                                            .isEmpty(live_model.getType())
                                            && !StringUtils
                                            .isEmpty(live_model.getIdTopic())
                                    ) {
                                        sendLiveEvent(live_model.getType(),
                                                live_model.getIdTopic());
                                    } else {
                                        ArrayList<String> p_data =
                                                new ArrayList<>();
                                        p_data.add(live_model.getIdLive());
                                        LiveByIdRequest chr =
                                                new LiveByIdRequest(
                                                        getApplicationContext(),
                                                        LiveByIdRequest.getClassName());
                                        chr.fetch(p_data.toString());
                                    }
                                }
                                NavigationHelper.openLive(HomeActivity.this,
                                        live_model);
                            }
                        } catch (Exception e) {
                            AppLog.info("Dev_test: HomeActivity:" +
                                            " onResume: startup channel error = %s",
                                    e.getMessage()
                            );
                        }
                    }
                } catch (Exception e) {
                    AppLog.info("Dev_test: HomeActivity:" +
                                    " savedInstanceState == null: error = %s",
                            e.getMessage()
                    );
                }
            }
    }

    /**
     * Unchecks all seven known items, builds fresh arguments, picks the fragment class for the
     * item and stores a new instance as the pending fragment. Closing the drawer then lets the
     * close listener commit it. The chosen id is saved so the next fresh start reopens the same
     * screen; ids not matched below, such as tv, fall to the channel list.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        navigationView.getMenu().findItem(R.id.menu_messages).setChecked(false);
        navigationView.getMenu().findItem(R.id.tv).setChecked(false);
        navigationView.getMenu().findItem(R.id.radio).setChecked(false);
        navigationView.getMenu().findItem(R.id.bookmarks).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_watch).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_shows).setChecked(false);
        navigationView.getMenu().findItem(R.id.nav_settings).setChecked(false);

        fragmentArguments = new Bundle();
        fragmentArguments.putString("activity",
                "ACTIVITY_HOME");

        int itemId = menuItem.getItemId();
        Class<?> fragment;
        if (itemId == R.id.radio) {
            fragment = FragmentConstants.class;
            fragmentArguments.putString("type",
                    "radio");

        } else if (itemId == R.id.bookmarks) {
            fragment = AppListFragment.class;
        } else if (itemId == R.id.nav_shows) {
            fragment = ShowListFragment.class;
        } else if (itemId == R.id.nav_settings) {
            fragment = SettingsFragment.class;
        } else if (itemId == R.id.menu_messages) {
            fragment = ChatFriendsFragment.class;
        } else if (itemId == R.id.nav_watch) {
            fragment = MatchesOfDayFragment.class;
        } else {
            fragment = FragmentConstants.class;

            if (MyApplication.userAgent.equals("FG")) {
                fragmentArguments.putString("type",
                        "tv");
            } else {
                fragmentArguments.putString("type",
                        "M3U_MODEL");
            }
        }
        // Creation uses the public no-argument constructor; on failure currentFragment keeps its
        // previous value, and the error is only logged.
        try {
            currentFragment = (Fragment) fragment.newInstance();
        } catch (Exception e) {
            AppLog.info("Dev_test: HomeActivity: selectDrawerItem:" +
                            " error = %s",
                    e.getMessage()
            );
        }

        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        drawerLayout.closeDrawers();
        LocalSettingsModel data =
                PrefsStore
                        .getLocalSettings(getApplicationContext());
        data.setSelectedDrawerItem(menuItem.getItemId());
        PrefsStore.saveLocalSettings(getApplicationContext(), data);
    }

    /**
     * Sets the action bar title, the same as setTitle.
     */
    public void setToolbarSubtitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Ignored while the activity is finishing or before the indicator has been found.
     */
    public void setProgressVisible(boolean progressVisible) {
        if (progressIndicator != null && !isFinishing()) {
            if (progressVisible) {
                progressIndicator.show();
            } else {
                progressIndicator.hide();
            }
        }
    }

    /**
     * Reads MyApplication.orientation, so callers update that field first, as onCreate and
     * onConfigurationChanged do.
     */
    public void applyStatusBarStyle() {
        Window window = getWindow();
        // Status and navigation bar colors exist from API 21; the drawing flag is required for
        // them to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager
                    .LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(
                    getResources().getColor(android.R.color.transparent)
            );
        }
        WindowHelper.setupStatusBar(getApplicationContext(),
                window,
                MyApplication.orientation);
    }

    public void setAddItemVisible(boolean visible) {
        if (optionsMenu != null && optionsMenu.findItem(R.id.app_add) != null) {
            optionsMenu.findItem(R.id.app_add).setVisible(visible);
        }
    }

    /**
     * Only successful results with codes 1 and 2, the profile and background crops, are handled;
     * others and cancellations are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                handleCropResult(data, 1);
            } else if (requestCode == 2) {
                handleCropResult(data, 2);
            }
        }
    }

    /**
     * Back first closes an open drawer; with an empty back stack it asks whether to exit instead
     * of finishing directly.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            DialogLauncher.showExitDialog(HomeActivity.this,
                    getSupportFragmentManager());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Records the new orientation before restyling the bars, since applyStatusBarStyle reads it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyApplication.orientation = newConfig.orientation;

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
        applyStatusBarStyle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initializeAll(this);
        // Orientation is set before applyStatusBarStyle, which depends on it.
        MyApplication.orientation =
                getApplicationContext()
                        .getResources()
                        .getConfiguration()
                        .orientation;
        applyStatusBarStyle();
        // Layout must be set before any findViewById below.
        setContentView(R.layout.activity_home);

        HomeActivity.instance = HomeActivity.this;

        homeSession =
                AdManager.setupBanner(HomeActivity.this,
                        "ACTIVITY_HOME");
        AdManager.setupInterstitial(getApplicationContext());
        progressIndicator = findViewById(R.id.drawer_layout_progress_indicator);
        // The order matters: the toolbar is needed by the drawer toggle, navigationView must be
        // assigned before setupNavigationDrawer, whose first line uses the field, and the header
        // and menu must exist before openInitialFragment selects an item.
        setupToolbar();
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        setupNavigationDrawer(navigationView);
        setupDrawerToggle();
        setupNavHeader();
        configureDrawerMenu();
        openInitialFragment(savedInstanceState);

        // On servers other than FG, an enabled playlist is fetched until its channel groups are in
        // the local database.
        if (!MyApplication.userAgent.equals("FG")
                && LiveDatabase.getInstance(getApplicationContext())
                .topicDao().get("M3U_MODEL").isEmpty()) {
            if (PrefsStore
                    .getXtreamSettings(getApplicationContext())
                    .isAutoRefresh()
            ) {
                M3uLoader piRequest = new M3uLoader(getApplicationContext(),
                        M3uLoader.getTag());
                piRequest.fetchPlaylist(PrefsStore
                        .getXtreamSettings(getApplicationContext())
                        .getUrl());
            }
        }

        if (PrefsStore
                .getSettings(getApplicationContext())
                .getAdsModel()
                .isBillingAvailable()
        ) {
            adManager = new BillingManager(HomeActivity.this);
        }

        // On the first start of a new app version, restricted users have chat turned off, and the
        // upgrade message and favourites migration run when the notice is not yet recorded as
        // shown.
        if (DeviceInfo.isNewVersion(HomeActivity.this)) {
            if (RegistrationState.isRestricted(getApplicationContext())) {
                PrefManager.setChatEnabled(getApplicationContext(),
                        false);
            }
            if (!PrefsStore.isUpgradeNoticeShown(getApplicationContext())) {
                DialogLauncher.showMessageDialog(HomeActivity.this,
                        getSupportFragmentManager(),
                        getResources().getString(R.string.v11_upgraded),
                        getResources().getString(R.string.v11_information));
                FavouriteHelper.setupFavouriteAfterUpdate(getApplicationContext());
            }
        }

        // Asks for the notification permission on API 33 and later. The first launch stores the
        // current time and asks; later launches ask again once 86400000 ms, 24 hours, have passed
        // since that stored time. The time is written only when none is stored, so e.g. stored
        // 1,000 gives a threshold of 86,401,000, and every launch after it asks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            String POST_NOTIFICATION = "KEY_POST_NOTIFICATION";
            String POST_NOTIFICATION_LASTSHOW = "KEY_POST_NOTIFICATION_LASTSHOW";

            SharedPreferences prefs = getSharedPreferences(POST_NOTIFICATION, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            long l = prefs.getLong(POST_NOTIFICATION_LASTSHOW, 0);
            long now = System.currentTimeMillis();
            if (l == 0) {
                editor.putLong(POST_NOTIFICATION_LASTSHOW, now);
                editor.apply();
                // Request code 4 is not among the codes handled in onRequestPermissionsResult, so
                // its result is not acted on here.
                PermissionUtils.checkAndRequestPermission(HomeActivity.this,
                        HomeActivity.this,
                        4);
            } else {
                long t = l + 86400000L;
                if (now >= t) {
                    PermissionUtils.checkAndRequestPermission(HomeActivity.this,
                            HomeActivity.this,
                            4);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Kept so setAddItemVisible can show or hide the add item later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Long-pressing back disconnects chat and ends the whole process with System.exit, skipping
     * the normal lifecycle callbacks.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConnectXmpp.disconnect(getApplicationContext());
            System.exit(0);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * MAIN_ORDERED delivers on the main thread, queued after the current work, so views are
     * touched safely from background posters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(MyOnlineStatus event) {
        applyOnlineStatus(event.isOnline());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the home button; the explicit android.R.id.home
        // branch only runs if it declines.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        // The add item is consumed without action while the channel list is in edit mode;
        // otherwise it opens the live details dialog with no item, for a new entry.
        if (item.getItemId() == R.id.app_add) {
            if (FragmentConstants.getInstance() != null
                    && FragmentConstants.getInstance().editMode
            ) {
                return true;
            }
            DialogLauncher.showLiveDetailsDialog(HomeActivity.this,
                    null,
                    getSupportFragmentManager());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Marks the app as not in the foreground and tells the chat service it is hidden; onResume
        // reverses both.
        MyApplication.enabled = false;
        if (PrefManager
                .isChatEnabled(getApplicationContext())
        ) {
            ConnectXmpp
                    .setAppVisible(getApplicationContext(), false);
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the profile and background image permissions, codes 1 and 2, are handled; a grant
        // continues straight into the image picker.
        if (requestCode == 1 || requestCode == 2) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                pickImage(requestCode);
            } else {
                // an interrupted request delivers empty arrays
                if (permissions.length > 0
                        && !ActivityCompat
                        .shouldShowRequestPermissionRationale(HomeActivity.this,
                                permissions[0])
                ) {
                    if (!isFinishing()) {
                        Toast.makeText(HomeActivity.this,
                                getResources().getString(R.string.permission_denied),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        STP.cup(this);
        MyApplication.enabled = true;
        // Retries the banner when the first setup in onCreate returned nothing.
        if (homeSession == null) {
            AdManager.setupBanner(HomeActivity.this,
                    "ACTIVITY_HOME");
        }

        getSupportFragmentManager();

        DialogLauncher.showPendingDialogs(HomeActivity.this, getSupportFragmentManager());

        try {
            // The service is stopped whenever the screen returns; a failure to stop it is ignored.
            stopService(new Intent(getBaseContext(), SwipOutService.class));
        } catch (Exception ignored) {
        }
        // With chat enabled, the status is refreshed first, then the app is marked visible and a
        // connection is started.
        if (PrefManager
                .isChatEnabled(getApplicationContext())) {
            refreshOnlineStatus();
            ConnectXmpp.setAppVisible(getApplicationContext(), true);
            ConnectXmpp.connect(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so events posted while the activity is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Closes any open toolbar popup menus.
     */
    public void resetToolbar() {
        if (getSupportActionBar() != null && toolbar != null) {
            toolbar.dismissPopupMenus();
        }
    }

    /**
     * Routes titles to the action bar only, without calling Activity.setTitle.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Stores the request code before launching, because the picker callback reads it to pass on to
     * the cropper. Any failure to launch shows a toast and is logged.
     */
    public void pickImage(int requestCode) {
        try {
            pendingRequestCode = requestCode;
            if (pickImageLauncher != null) {
                pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            }
        } catch (Throwable e) {
            if (!isFinishing()) {
                Toast.makeText(HomeActivity.this,
                        getResources().getString(R.string.image_not_selected),
                        Toast.LENGTH_SHORT)
                        .show();
            }
            AppLog.info("dev_test: ProfileActivity: error = %s", e.getMessage());
        }
    }

    /**
     * Hides drawer items by environment: messages when registration is disabled, and for agents
     * other than "FG" also radio, shows and matches, with the tv item renamed to the channel list.
     */
    public void configureDrawerMenu() {
        Menu v = navigationView.getMenu();
        if (RegistrationState.isRegistrationDisabled(getApplicationContext())) {
            v.findItem(R.id.menu_messages).setVisible(false);
        }
        if (!MyApplication.userAgent.equals("FG")) {
            v.findItem(R.id.menu_messages).setVisible(false);
            v.findItem(R.id.radio).setVisible(false);
            v.findItem(R.id.nav_shows).setVisible(false);
            v.findItem(R.id.nav_watch).setVisible(false);
            v.findItem(R.id.tv).setTitle(R.string.list_channels_menu);
        }
    }

    /**
     * After a purchase the ad view is hidden when billing reports the app as purchased.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(NewPurchase event) {
        AppLog.info("Dev_test: NewPurchase:");
        if (BillingUtils
                .isPurchased(getApplicationContext()))
            findViewById(R.id.ad_app2).setVisibility(View.GONE);

    }

    /**
     * Settings changes rebuild the banner and show any dialogs still waiting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(RefreshSettings event) {
        AppLog.info("Dev_test: RefreshSettings:");
        AdManager
                .setupBanner(HomeActivity.this,
                        "ACTIVITY_HOME");

        getSupportFragmentManager();
        DialogLauncher.showPendingDialogs(HomeActivity.this, getSupportFragmentManager());
    }

    /**
     * Only profile uploads are handled: success reloads the header picture and confirms, any other
     * status reports an error, and the upload spinner shown in handleCropResult is hidden in both
     * cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(ImageUploaded event) {
        AppLog.info("Dev_test: ImageUploaded:");
        if (event
                .getType()
                .equals("profile")
        ) {
            if (event
                    .getStatus()
                    .equals("success")
            ) {
                WindowHelper.loadBackgroundImage(this, profileImage);
                if (!isFinishing()) {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.ok_AB),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                if (!isFinishing()) {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.data_is_incorrect),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
            uploadProgress.setVisibility(View.GONE);
        }
    }
}
