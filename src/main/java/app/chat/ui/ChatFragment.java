/*
 * One-to-one chat screen that shows the stored history with a friend, sends and receives messages
 * over an XMPP connection and attaches photos. onCreateView builds the message list adapter and
 * input, and each onResume reads the friend from the arguments, resets paging and loads the newest
 * page from the local database on a worker thread, then hands it to the UI thread. Outgoing text
 * is shown at once, then queued as pending, sent over XMPP and stored on a worker thread. Picked
 * images are compressed, shown, queued and uploaded as base64 JSON through Volley, and their XMPP
 * message goes out only after the upload succeeds. Incoming messages, connection, block and
 * presence events come through EventBus between onStart and onStop and are moved onto the UI
 * thread, while the options menu switches between selection actions and chat actions by the
 * selected count.
 */
package app.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.FullScreenActivity;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.telnetia.app.chat.adapter.holders.messages.CustomIncomingTextMessageViewHolder;
import com.telnetia.app.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.telnetia.app.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.model.event.BlockEvent;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.chat.model.event.FriendOnlineStatus;
import com.telnetia.app.chat.model.event.FriendsStatus;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.stfalcon.chatkit.commons.ImageLoader;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import files.FileNameUtils;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.ImageUtils;
import app.chat.prefs.PrefManager;
import app.log.AppLog;
import app.messaging.AvatarLoadListener;
import app.util.StringUtils;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.signature.ObjectKey;

import app.network.ReportRequest;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.util.AppHelper;
import app.util.NotificationHelper;
import app.util.RequestManager;
import app.util.PrefsStore;
import app.util.SnackbarHelper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * The fragment is its own selection, click and load-more listener, so the adapter calls back here
 * to update the menu, open tapped images and fetch older pages.
 */
public class ChatFragment extends Fragment implements
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnMessageClickListener<MessageModel>,
        MessagesListAdapter.OnLoadMoreListener {

    // -------------------------------------------------------------------------
    // Fields & Constants
    // -------------------------------------------------------------------------
    private static final int MESSAGES_ON_PAGE = 20;
    /**
     * Minimum gap between accepted attachment taps, so onAttachmentsClick ignores a second tap
     * that comes within one second of the last one.
     */
    private static final long DELAY_MILLIS = 1000L;

    /**
     * elapsedRealtime of the last accepted attachment tap. It starts at 0, so the first tap passes
     * once the device has been up for more than a second.
     */
    private long lastClickTime = 0;
    /**
     * Upper message id of the next page to read. 0 means not yet known and makes loadMessages look
     * up the last id, and -1 marks the history as already walked. It is read and written under
     * this fragment's monitor, which loadMessages and initFromArguments both take.
     */
    private int messageCount = 0;
    /**
     * Selection count last reported by the adapter. onBackKey uses it to decide whether Back only
     * clears the selection.
     */
    private int selectedCount;
    /**
     * Presence taken from the arguments and updated by FriendsStatus events. It is applied to the
     * menu icon when the menu is created.
     */
    private boolean friendOnline;

    /**
     * Author of outgoing messages, built in onCreateView from the stored user info.
     */
    private UserModel currentUser;
    /**
     * Chat partner parsed from the arguments in initFromArguments. Queries, sends and event
     * filters all use it.
     */
    private UserModel friend;

    /**
     * Keyed on the own user id so the adapter can tell outgoing messages from incoming ones.
     */
    private MessagesListAdapter<MessageModel> messagesAdapter;
    /**
     * Set in onCreateOptionsMenu. setOnlineIcon checks it for null before use.
     */
    private Menu menu;
    /**
     * Hint shown when there is no history. Sending or receiving a message hides it again.
     */
    private TextView emptyView;

    /**
     * Latest page read from the database. The UI-thread runnable posted by loadMessages assigns it
     * just before updateEmptyView reads it.
     */
    ArrayList<MessageModel> list;

    // For permission request
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    // Pick image from system
    final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only a completed pick is handled, so a cancelled chooser does nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // A result without a content Uri ends here, before any decoding.
                    if (data == null || data.getData() == null) return;

                    Uri uri = data.getData();
                    // The fragment may have been detached while the picker was open. Decoding
                    // needs its content resolver.
                    if (getContext() == null) return;

                    // API 28 and up decode through ImageDecoder, and older versions use the
                    // MediaStore helper. Both paths pass the bitmap to uploadImage on the thread
                    // that delivers the result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ImageDecoder.Source source =
                                ImageDecoder.createSource(getContext().getContentResolver(), uri);
                        try {
                            Bitmap bitmap = ImageDecoder.decodeBitmap(source);
                            uploadImage(bitmap);
                        } catch (IOException e) {
                            // A decode failure is only logged, so no message is created and
                            // nothing is uploaded.
                            AppLog.info("xmpp: onActivityResult: error %s", e.getMessage());
                        }
                    } else {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                    getContext().getContentResolver(), uri);
                            uploadImage(bitmap);
                        } catch (IOException e) {
                            AppLog.info("xmpp: onActivityResult: error %s", e.getMessage());
                        }
                    }
                }
            });

    /**
     * Formatter used when copying selected messages: sender name, then text, then the send time in
     * parentheses. The time uses the pattern month abbreviation, day, weekday, the literal "at",
     * then 12-hour time with AM/PM, in the default locale.
     */
    private static String formatMessage(MessageModel message) {
        String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a",
                Locale.getDefault())
                .format(message.getCreatedAt());

        String text = message.getText();
        // Image messages carry no text, so they are copied as a placeholder word instead of
        // "null".
        if (text == null) {
            text = "[attachment]";
        }

        return String.format(Locale.getDefault(), "%s: %s (%s)",
                message.getUser().getName(),
                text, createdAt);
    }

    /**
     * Adds the page at the end of the adapter, the side that holds older history, because new
     * messages go in with addToStart. It then shows the empty hint only if the adapter holds
     * nothing.
     */
    private void updateEmptyView() {
        AppLog.info("Nora_test: list.size(): %s", list.size());
        if (list.size() > 0) {
            messagesAdapter.addToEnd(list, true);
        }

        // This method only shows the hint. onMessageSubmit, uploadImage's path via the adapter and
        // handleMessageEvent are where it gets hidden.
        if (messagesAdapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                // The friend's name is placed twice between three localized fragments, for example
                // "first line Ann. second line Ann third line."
                String emptyString = String.format("%1$s %2$s. %3$s %4$s %5$s.",
                        getContext().getResources().getString(R.string.empty_messages_first_line),
                        friend.getName(),
                        getContext().getResources().getString(R.string.empty_messages_second_line),
                        friend.getName(),
                        getContext().getResources().getString(R.string.empty_messages_third_line));

                emptyView.setText(emptyString);
            }
        }
    }

    /**
     * Runs on a worker thread. It is synchronized so overlapping load-more requests cannot read
     * and lower messageCount at the same time. With a last id of 45 it reads ids 26–45 (count
     * becomes 25), then 6–25 (count 5), then 1–5 after clamping (count -15).
     */
    private synchronized void loadMessages() {
        if (messageCount == 0) {
            // Lazy lookup on the first page after a reset, because initFromArguments sets the
            // count back to 0.
            messageCount = new ChatDatabaseHelper(getContext()).getLastMessageId(friend);
        }

        // Inclusive start of a 20-id window ending at messageCount. For example, 45 − 20 + 1 = 26.
        int dbMessagesCount = messageCount - MESSAGES_ON_PAGE + 1;
        // Clamps the window at the first id when fewer than a full page remain.
        if (dbMessagesCount < 1) {
            dbMessagesCount = 1;
        }

        AppLog.info("xmpp: onLoadMore: start = %s dbMessagesCount = %s", dbMessagesCount, messageCount);

        // This runs on a worker thread started by startLoadMessages. The page is handed to the UI
        // thread, which puts it into the field list right before updateEmptyView reads it.
        ArrayList<MessageModel> page = new ChatDatabaseHelper(getContext()).getMessagesRange(friend, dbMessagesCount, messageCount);

        // Without an activity the page is not delivered, but the counter below still moves down.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The field is assigned on the UI thread, so updateEmptyView and the adapter are
                // only touched from there.
                list = page;
                updateEmptyView();
            });
        }

        // Moves the window down one page for the next onLoadMore.
        messageCount-=MESSAGES_ON_PAGE;
        // An exact 0 would read as "unknown" and restart from the last id on the next call. With a
        // last id of 40 the pages are 21–40, then 1–20, and the count becomes -1 instead of 0.
        if (messageCount == 0) {
            messageCount = -1;
        }
    }

    /**
     * Called on every resume. It clears the adapter and resets paging so the history is reloaded
     * from the newest page each time the chat comes back.
     */
    private void initFromArguments() {
        messagesAdapter.clear();
        // A loader thread from an earlier resume may still be inside loadMessages, so the reset
        // takes the same monitor.
        synchronized (this) {
            messageCount = 0;
        }

        Bundle args = getArguments();
        String t_activity;
        // Without an "activity" argument the friend and presence from the previous call are kept
        // as they are.
        if (args != null && args.getString("activity") != null) {
            friend = UserModel.fromJson(args.getString("ATTR_FRIEND"));

            friendOnline = args.getBoolean("ATTR_FRIEND_STATUS");

            t_activity = args.getString("activity");

            // The home host gets the toolbar subtitle, the options menu and an XMPP connect, and
            // the chat host gets the subtitle with selection disabled. Any other value is treated
            // as LiveActivity.
            if (t_activity.equals("ACTIVITY_HOME")) {
                HomeActivity.getInstance().setToolbarSubtitle(friend.getName());
                setHasOptionsMenu(true);

                // Paired with the disconnect in onPause, so each resume from the home host
                // reconnects.
                ConnectXmpp.connect(getContext());
            } else if (t_activity.equals("ACTIVITY_CHAT")) {
                HomeActivity.getInstance().setToolbarSubtitle(friend.getName());
                setHasOptionsMenu(false);
                messagesAdapter.disableSelectionMode();
            } else {
                LiveActivity.getInstance().updateTitle(friend.getName());
                setHasOptionsMenu(false);
                messagesAdapter.disableSelectionMode();
            }
        }

        // Dismisses the notification tagged with the friend's name under id 5, since the chat is
        // now on screen.
        NotificationHelper.cancelTaggedNotification(getContext(), friend.getName(), 5);
        // Marks this friend's chat as the open session. onPause sets it back to null.
        MyApplication.sessionId = friend.getId();

        startLoadMessages();
    }

    /**
     * Wraps formatMessage for the adapter's copy action.
     */
    private MessagesListAdapter.Formatter<MessageModel> createFormatter() {
        return ChatFragment::formatMessage;
    }

    @Override
    public void onMessageClick(MessageModel message) {
        // Only image messages react to a tap, by opening the full-screen viewer with the image
        // URL.
        if (message.getImageUrl() != null) {
            Intent fullScreenImageIntent = new Intent(getContext(), FullScreenActivity.class);
            fullScreenImageIntent.putExtra("image_url", message.getImageUrl());
            startActivity(fullScreenImageIntent);
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        AppLog.info("xmpp: onLoadMore: page = %s totalItemsCount = %s", page, totalItemsCount);
        startLoadMessages();
    }

    @Override
    public void onSelectionChanged(int count) {
        // Also called with 0 from onCreateOptionsMenu to set the first state. Delete and copy show
        // while anything is selected, and the chat-wide actions show only when nothing is.
        selectedCount = count;

        menu.findItem(R.id.action_delete_message).setVisible(count > 0);
        menu.findItem(R.id.action_copy).setVisible(count > 0);

        menu.findItem(R.id.action_online_status).setVisible(count < 1);
        menu.findItem(R.id.action_delete_chat).setVisible(count < 1);
        menu.findItem(R.id.action_block).setVisible(count < 1);
        menu.findItem(R.id.action_clear_chat).setVisible(count < 1);
        menu.findItem(R.id.action_report).setVisible(count < 1);

        // Focus is taken and a key listener set on the root view so Back reaches onBackKey while
        // the fragment is showing.
        if (getActivity() != null && getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(this::onBackKey);
        }
    }

    /**
     * Image loader for the adapter; the payload is not used. A signature built from the current
     * time gives each load a new cache key, so Glide fetches again on every bind. The placeholder
     * is a locally saved JPEG named after the URL's file name, with a sample drawable as fallback.
     */
    private void loadImage(final ImageView view, String imageUrl, Object payload) {
        if (getActivity() != null && imageUrl != null && getContext() != null) {
            String turl = FileNameUtils.fromUrl(imageUrl);

            AppLog.info("xmpp: imageName = %s", turl);
            // Glide is not started for an activity that is finishing or destroyed, as judged by
            // isActivityAlive.
            if (AppHelper.isActivityAlive(getActivity())) {
                    Glide
                            .with(getActivity()).load(imageUrl)
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .circleCrop()
                            .placeholder(ImageUtils.loadDrawable(getContext(), turl, "jpg", R.drawable.im_shop_sample))
                            .listener(new AvatarLoadListener(this, turl))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(view);
            }
        }
    }

    /**
     * Each call starts a new thread, and the synchronized loadMessages makes these threads run one
     * after another.
     */
    protected void startLoadMessages() {
        // start getting messages
        new Thread(this::loadMessages).start();
    }

    private void onPermissionResult(Boolean isGranted) {
        // A grant goes straight to the picker. A denial shows a toast, but only while the fragment
        // is still attached.
        if (isGranted) {
            // Permission is granted. Continue the action or workflow
            openImagePicker();
        } else {
            // Explain to the user that the feature is unavailable because the
            // permission was denied.
            if ((getActivity() != null) && isAdded()) {
                Resources res = getResources();
                Toast.makeText(getContext(),
                        res.getString(R.string.exercise_image_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens a chooser for openable images restricted to JPEG and PNG. The chosen result arrives in
     * pickImageLauncher.
     */
    private void openImagePicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
            }
            pickImageLauncher.launch(Intent.createChooser(intent, getResources().getString(2131952288)));
        } catch (Throwable e) {
            if ((getContext() != null) && (getActivity() != null) && (getActivity() != null) && isAdded()) {
                Toast.makeText(getContext(),
                        getActivity().getResources().getString(2131952236), Toast.LENGTH_SHORT).show();
            }
            AppLog.info("nora_test: ProfileActivity: error = %s", e.getMessage());
        }
    }

    /**
     * The permission checked is READ_MEDIA_IMAGES on API 33 and up, and WRITE_EXTERNAL_STORAGE
     * below that. When it is already granted the picker opens directly, otherwise it is requested
     * on API 23 and up.
     */
    private void requestStoragePermission() {
        // support older Android versions without permissions for gallery
        if (getContext() == null) {
            return;
        } else {
            boolean hasPermission = (ContextCompat.checkSelfPermission(getContext(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? Manifest.permission.READ_MEDIA_IMAGES
                            : Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                openImagePicker();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionLauncher.launch(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? Manifest.permission.READ_MEDIA_IMAGES
                                : Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Trimmed blank input is ignored. Returning true in every case tells the input view to clear
     * its text.
     */
    private boolean onMessageSubmit(CharSequence input) {
        String message = input.toString().trim();
        if (!StringUtils.isEmpty(message)) {
            // A random id identifies the message locally. handleMessageEvent matches on ids, so an
            // incoming copy with the same id replaces it rather than duplicating it.
            MessageModel messageModel = new MessageModel(StringUtils.randomId(), currentUser, message, friend);
            messagesAdapter.addToStart(messageModel, true);
            if ((emptyView != null) && (emptyView.getVisibility() == View.VISIBLE))
                emptyView.setVisibility(View.GONE);

            // Queueing, the XMPP send and the database write run off the main thread, while the
            // bubble is already shown.
            new Thread(() ->
                sendMessage(messageModel)
            ).start();

            AppLog.info("xmpp: messageModel = %s", MessageModel.toJson(messageModel));
        }
        return true;
    }

    private void onAttachmentsClick() {
        // Debounce: a tap within DELAY_MILLIS of the last accepted one is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < DELAY_MILLIS) return;
        lastClickTime = SystemClock.elapsedRealtime();

        requestStoragePermission();
    }

    private void handleConnectionEvent(ConnectionEvent event) {
        // After a login-success broadcast the connect is repeated one second later on the main
        // looper.
        if (!StringUtils.isEmpty(event.getAction()) && "BROADCAST_LOGIN_SUCCESS".equals(event.getAction())) {
            new Handler(Looper.getMainLooper()).postDelayed(this::reconnectXmpp, 1000);
        }
    }

    private void handleBlockEvent(BlockEvent event) {
        // Blocked and unblocked each get a long toast, shown only while the fragment is attached.
        if (event.isBlocked()) {
            if ((getActivity() != null) && isAdded()) {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.toast_friend_is_blocked), Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            if ((getActivity() != null) && isAdded()) {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.toast_friend_is_unblocked), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void handleFriendsStatus(FriendsStatus event) {
        updateFriendStatus(event.getStatusList());
    }

    /**
     * Scans every status entry. If the friend's id appears more than once, the last entry wins for
     * both the icon and the field.
     */
    private void updateFriendStatus(List<FriendOnlineStatus> list) {
        for (int i = 0; i < list.size(); i++) {
            if (friend.getId().equals(list.get(i).getUserId())) {
                setOnlineIcon(list.get(i).isOnline());
                friendOnline = list.get(i).isOnline();
            }
        }
    }

    private void handleMessageEvent(MessageModel message) {
        // got message from xmpp
        if (!messagesAdapter.update(message)) {
            messagesAdapter.addToStart(message, true);
        }
        if ((emptyView != null) && (emptyView.getVisibility() == View.VISIBLE))
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Runs on a worker thread after each message for this chat, because the chat is open and its
     * messages count as read.
     */
    private void syncMessages() {
        // add receiver as read
        ChatDatabaseHelper repository = new ChatDatabaseHelper(getContext());
        repository.clearUnreadMessages(friend);
    }

    private void reconnectXmpp() {
        // Started with a delay from handleConnectionEvent, on the main looper.
        ConnectXmpp.connect(getContext());
    }

    /**
     * Each deleted message is removed from the database and also taken out of the pending queue.
     */
    private void deleteMessages(ArrayList<MessageModel> messages) {
        for (int i = 0; i < messages.size(); i++) {
            new ChatDatabaseHelper(getContext()).deleteMessage(messages.get(i), friend);

            PrefManager.removeMessageFromQueue(getContext(), messages.get(i));
        }
    }

    /**
     * Runs on a worker thread after the adapter was cleared. It reads every stored message for the
     * friend and removes each from the database and the pending queue through one repository.
     */
    private void deleteAllMessages() {
        ChatDatabaseHelper repository = new ChatDatabaseHelper(getContext());
        ArrayList<MessageModel> messages = repository.getMessages(friend);

        for (int i = 0; i < messages.size(); i++) {
            repository.deleteMessage(messages.get(i), friend);

            PrefManager.removeMessageFromQueue(getContext(), messages.get(i));
        }
    }

    private void onClearChatConfirmed(DialogInterface dialog, int which) {
        // Asks the XMPP service to clear the chat, passing the friend as JSON. The adapter is not
        // touched here.
        ConnectXmpp.clearChat(getContext(), UserModel.toJson(friend));
    }

    /**
     * Positive action of the report dialog. It shows a snackbar and sends a report request under
     * the default tag, which onStop cancels if it is still pending.
     */
    private void onBlockConfirmed(DialogInterface dialog, int which) {
        SnackbarHelper.showSnackbar(
                (getContext()).getResources().getString(R.string.message_you_blocked_user),
                getActivity(),
                -1);

        new ReportRequest(getContext(), ReportRequest.getDefaultTag())
                .report(
                        currentUser.getId(),
                        UserModel.toJson(friend));
    }

    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Back acts, and every key is reported as handled. Back first clears a
        // selection, then pops the fragment back stack, and only then falls through to the
        // activity.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (selectedCount > 0) {
                messagesAdapter.unselectAllItems();
                return true;
            } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            } else {
                getActivity().onBackPressed();
                return true;
            }
        }

        return true;
    }

    /**
     * Runs on a worker thread from onMessageSubmit. The message is queued as pending before the
     * direct XMPP send and is then stored in the database.
     */
    private void sendMessage(MessageModel message) {

        // mark as pending message for later sending
        PrefManager.addMessageToQueue(getContext(), message);

        // send message by xmpp directly
        ConnectXmpp.sendMessage(getContext(), MessageModel.toJson(message));
        new ChatDatabaseHelper(getContext()).storeMessage(message);

    }

    // on image upload finished we need to send pending message
    private void sendPendingMessage(MessageModel message) {
        // mark as pending message for later sending
        PrefManager.addMessageToQueue(getContext(), message);

        // Image messages are queued and added to the database here but not sent. onUploadSuccess
        // sends them once the server has the image.
        new ChatDatabaseHelper(getContext()).addMessage(message, friend, "1");
    }

    /**
     * Reused by every upload and rebuilt just before each request is created.
     */
    JSONObject uploadPayload;
    /**
     * Created lazily on the first upload with the application context. Its cache is cleared after
     * each success, and it is stopped in onDestroy.
     */
    RequestQueue requestQueue;

    private void uploadImage(Bitmap bitmap) {
        // compress until the image fits the upload size
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starting JPEG quality. The loop lowers it in steps of 10 until the output is at most
        // 100,000 bytes or quality reaches 10.
        int compressingRatio = 90;

        bitmap.compress(Bitmap.CompressFormat.JPEG, compressingRatio, baos);
        // Each pass re-encodes into a fresh stream. For example, 250 kB at 90, 150 kB at 80 and 95
        // kB at 70 stops at 70, and at most nine encodes run, so the result at 10 may still be
        // larger.
        while (baos.size() > 100*1000 && compressingRatio > 10) {
            compressingRatio-=10;
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressingRatio, baos);
        }

        // The own user id plus a random id serves as message id, local file name and upload name,
        // which ties the local copy to the uploaded one.
        String name = PrefManager.getUserInfo(getContext()).getId() + StringUtils.randomId();

        // save image locally for instant display
        ImageUtils.saveImageToStorage(getContext(), bitmap, name, "jpg");

        MessageModel messageModel = new MessageModel(name, currentUser, "photo", friend);
        MessageModel.Image image = new MessageModel.Image(name);
        messageModel.setImage(image);
        messagesAdapter.addToStart(messageModel, true);

        // Queueing and the database insert run off the main thread, while the bubble is already in
        // the list.
        new Thread(() -> sendPendingMessage(messageModel)).start();

        AppLog.info("xmpp: messageModel = %s", MessageModel.toJson(messageModel));


        // generate base64 image to upload
        byte[] byteArray = baos.toByteArray();
        // The compressed bytes from the last loop pass are sent. Base64.DEFAULT wraps lines, so
        // the string contains newlines.
        String base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);

        try {
            uploadPayload = new JSONObject();
            uploadPayload.put("name", name);
            uploadPayload.put("image", base64Image);
            uploadPayload.put("type", "post");
        } catch (JSONException e) {
            AppLog.info("xmpp: uploadImage: error %s", e.getMessage());
        }

        // starting upload
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1,
                PrefsStore.getSettings(getContext()).getServerSettingsModel().getServerUrl() + "uploadImage",
                uploadPayload,
                t_response -> onUploadSuccess(messageModel, t_response),
                ChatFragment::onUploadError);

        // If the fragment is detached by now, nothing is queued. The message stays queued and
        // stored but is never sent from here.
        if (getContext() != null) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
            }
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * The response body is ignored; success alone triggers the XMPP send, so the friend receives
     * the message only after the image is on the server.
     */
    private void onUploadSuccess(MessageModel messageModel, JSONObject response) {
        // send message by xmpp directly
        ConnectXmpp.sendMessage(getContext(), MessageModel.toJson(messageModel));

        requestQueue.getCache().clear();
    }

    private static void onUploadError(VolleyError volleyError) {
        // Upload errors are only logged, and the message stays in the pending queue and database.
        AppLog.info("xmpp: uploadImage: volleyError %s", volleyError.getMessage());
    }

    // -------------------------------------------------------------------------
    // Fragment Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Kept so selection changes, presence and block state can update items later.
        this.menu = menu;
        inflater.inflate(R.menu.chat_toolbar_menu, menu);

        setOnlineIcon(friendOnline);
        // A mute flag of "1" counts as blocked, so the item then reads "unblock". The
        // action_block case uses the same mapping.
        setBlockMenuTitle( (new ChatDatabaseHelper(getContext()).isFriendMuted(friend)).equals("1") );

        // Starts in the no-selection state: copy and delete are hidden and the chat actions are
        // shown.
        onSelectionChanged(0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        // The screen stays on while the chat is shown. onDestroyView clears the flag unless the
        // host is LiveActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((getActivity() != null) && (getActivity().getWindow() != null))
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The stored user info supplies id, name and gender for the author of outgoing messages.
        currentUser = new UserModel(PrefManager.getUserInfo(getContext()).getId(),
                PrefManager.getUserInfo(getContext()).getName(),
                PrefManager.getUserInfo(getContext()).getGender());

        // Routes every avatar and image load of the adapter through loadImage.
        ImageLoader imageLoader = (t_outerview, t_imageUrl, t_payload)
                -> loadImage(t_outerview, t_imageUrl, t_payload);

        // Custom holders and layouts for incoming and outgoing text and image messages, plus a
        // custom date header layout.
        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message)
                .setDateHeaderLayout(2131558857)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        MessagesList messagesList = view.findViewById(R.id.messagesList);

        // The own user id lets the adapter draw messages whose author has this id as outgoing.
        messagesAdapter = new MessagesListAdapter<>(PrefManager.getUserInfo(getContext()).getId(), holdersConfig, imageLoader);

        // Selection is on by default. initFromArguments turns it off for hosts other than home.
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setLoadMoreListener(this);

        messagesList.setAdapter(messagesAdapter);

        MessageInput input = view.findViewById(R.id.input);
        // Submissions go to onMessageSubmit, and the attachment button goes through the debounced
        // onAttachmentsClick.
        input.setInputListener(t_input -> onMessageSubmit(t_input));

        input.setAttachmentsListener(() -> onAttachmentsClick());

        // typing
        input.setTypingListener(new MessageInput.TypingListener() {
            // Both typing callbacks are empty, so this fragment does nothing when the user starts
            // or stops typing.
            @Override
            public void onStartTyping() {
            }

            @Override
            public void onStopTyping() {
            }
        });

        emptyView = view.findViewById(R.id.empty_view);

        // Opening the chat turns off the live activity's room mode when that activity exists.
        if (LiveActivity.getInstance() != null)
            LiveActivity.getInstance().roomMode = false;

        return view;
    }
    private void setBlockMenuTitle(boolean isBlocked) {
        // True sets the title to unblock, false to block. This is the same flag mapping used by
        // onCreateOptionsMenu and the action_block case.
        if (isBlocked)
            menu.findItem(R.id.action_block).setTitle(getResources().getString(R.string.menu_unblock));
        else
            menu.findItem(R.id.action_block).setTitle(getResources().getString(R.string.menu_block));

    }

    private void setOnlineIcon(boolean isOnline) {
        // A green dot marks the friend as online and red as offline. The call does nothing before
        // the menu exists.
        if (isOnline) {
            if (menu != null)
                menu.findItem(R.id.action_online_status).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_green, null));
        } else {
            if (menu != null)
                menu.findItem(R.id.action_online_status).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_red, null));
        }
    }

    @Override
    public void onDestroyView() {
        // LiveActivity keeps the screen on for its player, so its flag stays.
        if ((getActivity() != null) && !(getActivity() instanceof LiveActivity) && (getActivity().getWindow() != null))
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The upload queue exists only after a first upload, and stopping it here ends its
        // dispatchers with the fragment.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    // -------------------------------------------------------------------------
    // EventBus Subscribers
    // -------------------------------------------------------------------------

    @Subscribe
    public void onMessageEvent(final MessageModel message) {
        // got message from sender
        if ((getActivity() != null) &&
                (message.getReceiver().getId().equals(friend.getId()) ||
                        message.getUser().getId().equals(friend.getId()))) {
            // check if message belongs to the current chat
            getActivity().runOnUiThread(() -> handleMessageEvent(message));

            // Matching covers messages the friend sent or received. Each one also clears the
            // unread count on a worker thread, since the chat is open.
            new Thread(this::syncMessages).start();
        }
    }

    /**
     * Subscribers use EventBus's default posting thread, so each handler hops to the UI thread
     * before touching views or toasts.
     */
    @Subscribe
    public void onMessageEvent(final ConnectionEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleConnectionEvent(event));
        }
    }

    @Subscribe
    public void onMessageEvent(final BlockEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleBlockEvent(event));
        }
    }

    @Subscribe
    public void onMessageEvent(final FriendsStatus event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleFriendsStatus(event));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, is reported as handled.
        switch (item.getItemId()) {
            case R.id.action_delete_message:
                // The selection is captured before it is removed from the adapter, so the worker
                // thread still has the list to delete from storage.
                ArrayList<MessageModel> messages = messagesAdapter.getSelectedMessages();
                messagesAdapter.deleteSelectedMessages();

                // call delete method
                new Thread(() -> deleteMessages(messages)).start();
                break;

            case R.id.action_copy:
                if (getContext() != null) {
                    messagesAdapter.copySelectedMessagesText(getContext(), createFormatter(), true);
                    if ((getActivity() != null) && (isAdded()))
                        Toast.makeText(getContext(),
                                R.string.copied_toast_message, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.action_delete_chat:
                // The list empties at once, and the database and queue cleanup follow on a worker
                // thread.
                messagesAdapter.clear();

                new Thread(this::deleteAllMessages).start();
                break;

            case R.id.action_block:
                if (getContext() != null) {
                    ChatDatabaseHelper repository = new ChatDatabaseHelper(getContext());
                    // A flag of "1" means blocked. Toggling writes the opposite flag and flips the
                    // menu title to match. Only the local repository is changed here.
                    boolean blockedAlready = (repository.isFriendMuted(friend)).equals("1");

                    if (blockedAlready)
                        repository.setFriendMuted(friend, "0");
                    else
                        repository.setFriendMuted(friend, "1");

                    // The title is flipped to the new state without reading the repository again.
                    setBlockMenuTitle(!blockedAlready);
                }
                break;

            case R.id.action_clear_chat:
                if ((getContext() != null) && ((getActivity() != null) && isAdded())) {
                    // A confirmation dialog shown only while attached. Yes clears the chat through
                    // the XMPP service.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.clear_chat_title)
                            .setMessage(R.string.clear_chat_confirm)
                            .setPositiveButton(R.string.action_yes, this::onClearChatConfirmed)
                            .setNegativeButton(R.string.action_no, null)
                            .show();
                }

                break;

            case R.id.action_report:
                if ((getContext() != null) && ((getActivity() != null) && isAdded())) {
                    // The report dialog confirms through onBlockConfirmed. No simply closes it.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.report_chat_title)
                            .setMessage(R.string.report_chat_confirm)
                            .setPositiveButton(R.string.action_yes, this::onBlockConfirmed)
                            .setNegativeButton(R.string.action_no, null)
                            .show();
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        // Paired with the connect in initFromArguments. Clearing the session id afterwards marks
        // no chat as open.
        ConnectXmpp.disconnect(getContext());

        // set null for receiving message event
        MyApplication.sessionId = null;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null) {
            // Each resume reloads the arguments and history from scratch, as long as a context
            // exists.
            initFromArguments();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events are received only between onStart and onStop, because onStop unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // A report still in flight is cancelled by its tag before events stop.
        RequestManager.getInstance(getContext()).cancelRequest(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
