/*
 * Shows a one-to-one chat with the friend given in the fragment arguments, backed by a local
 * ChatDatabaseHelper store and an XMPP connection through ConnectXmpp. onCreateView builds the
 * message adapter and input view. Each onResume runs initChat, which resets the paging cursor and
 * starts loadMoreMessages; its background loadMessages reads stored messages in pages of 20 and
 * hands them to updateEmptyState on the UI thread. Outgoing text appears in the adapter at once,
 * then a worker thread queues, sends and stores it. Images are JPEG-compressed, saved, shown and
 * posted to the server, and their XMPP message goes out only after the upload succeeds. Incoming
 * messages, presence, connection and block results arrive through the onMessageEvent overloads,
 * which move to the UI thread before touching views.
 */
package app.messaging;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import b2.d_2;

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

import d.e_2;
import d.f_2;

import if_.c_2;
import if_.m_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import l1.o_2;
import l1.u_2;

import m1.q_2;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.ChatUtils;
import app.chat.prefs.ImageUtils;
import app.chat.prefs.PrefManager;

import app.log.AppLog;

import app.naming.IdHelper;

import app.network.ReportRequest;

import app.util.AppHelper;
import app.util.NotificationHelper;
import app.util.PrefsStore;
import app.util.RequestManager;
import app.util.SnackbarHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView passes this fragment to its own adapter as the selection listener and the load-more
 * listener, so onSelectionChanged and onLoadMore are driven by that adapter.
 */
public class PrivateMessagingFragment extends Fragment implements MessagesListAdapter.SelectionListener, MessagesListAdapter.c_2<MessageModel>, MessagesListAdapter.OnLoadMoreListener {

    private MessagesListAdapter<MessageModel> messagesAdapter;
    private UserModel currentUser;
    private UserModel friendUser;
    private TextView startConversationText;
    /**
     * Elapsed-realtime value of the last accepted attachment tap, which onAttachmentClick uses to
     * drop taps that come less than 1000 ms later.
     */
    private long lastAttachmentClickTime = 0;

    /**
     * Starts from the ATTR_FRIEND_STATUS argument and is overwritten by presence events;
     * onCreateOptionsMenu reads it to pick the first status icon.
     */
    private boolean friendOnline;
    /**
     * Null until onCreateOptionsMenu runs; updateUserStatusIcon checks for that, while the other
     * menu helpers expect it to be set.
     */
    private Menu menu;
    /**
     * Latest count from onSelectionChanged; while it is positive, onBackKey ends the selection
     * instead of navigating.
     */
    private int selectedCount;
    /**
     * Highest stored message id not yet paged in. loadMessages is synchronized on this and
     * initChat resets the value under the same lock, so a reset waits for a page read that is in
     * progress.
     */
    private int dbMessagesCount = Integer.MIN_VALUE;

    /**
     * The page most recently read by loadMessages, replaced on the UI thread just before
     * updateEmptyState consumes it.
     */
    ArrayList<MessageModel> messages;
    /**
     * Created by uploadImage on the first upload and reused for later ones.
     */
    o_2 requestQueue;
    /**
     * JSON body of the latest image upload, rebuilt on every call to uploadImage.
     */
    JSONObject uploadPayload;

    /**
     * Registered in a field initializer so that registration happens while the fragment is being
     * constructed, as the Activity Result API requires; the answer goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new e_2(), this::onPermissionResult);

    /**
     * Receives the chooser result from openImagePicker, decodes the picked image into a Bitmap and
     * hands it to uploadImage.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(
            new f_2(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // An image is decoded only when this value equals RESULT_OK and the returned
                    // intent carries a content URI; in every other case nothing happens.
                    if (result.f() == Activity.RESULT_OK) {
                        Intent data = result.c();
                        if (data != null && data.getData() != null) {
                            Uri selectedImage = data.getData();

                            if (getContext() != null) {
                                // ImageDecoder exists from API 28; older devices use MediaStore's
                                // bitmap loader. On either path a decode failure is only logged,
                                // and no message is created.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), selectedImage);
                                    try {
                                        Bitmap bitmap = ImageDecoder.decodeBitmap(source);
                                        uploadImage(bitmap);
                                    } catch (IOException volleyError) {
                                        AppLog.info("xmpp: onActivityResult: error %s", volleyError.getMessage());
                                    }
                                } else {
                                    try {
                                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);
                                        uploadImage(bitmap);
                                    } catch (IOException volleyError) {
                                        AppLog.info("xmpp: onActivityResult: error %s", volleyError.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
    );

    /**
     * Runs on every onResume, so the list is rebuilt from the database each time the fragment
     * comes back.
     */
    private void initChat() {
        messagesAdapter.h();
        synchronized (this) {
            dbMessagesCount = Integer.MIN_VALUE;
        }

        // The "activity" argument picks the host. ACTIVITY_HOME sets the home title, enables the
        // options menu and connects XMPP. ACTIVITY_CHAT sets the home title without a menu. Any
        // other value sets the LiveActivity title. friendUser must be set here on the first
        // resume, because the lines after this block read it unconditionally.
        Bundle args = getArguments();
        if (args != null && args.getString("activity") != null) {
            friendUser = UserModel.fromJson(args.getString("ATTR_FRIEND"));
            friendOnline = args.getBoolean("ATTR_FRIEND_STATUS");
            String activity = args.getString("activity");
            if (activity.equals("ACTIVITY_HOME")) {
                HomeActivity.getInstance().setActionBarTitle(friendUser.getName());
                this.setHasOptionsMenu(true);
                ConnectXmpp.connect(getContext());
            } else if (activity.equals("ACTIVITY_CHAT")) {
                HomeActivity.getInstance().setActionBarTitle(friendUser.getName());
                this.setHasOptionsMenu(false);
                messagesAdapter.p();
            } else {
                LiveActivity.getInstance().setTitleText(friendUser.getName());
                this.setHasOptionsMenu(false);
                messagesAdapter.p();
            }
        }
        // Clears the notification tagged with the friend's name. sessionId holds the friend's id
        // while the chat is visible, and onPause sets it back to null.
        NotificationHelper.cancelTaggedNotification(getContext(), friendUser.getName(), 5);
        MyApplication.sessionId = friendUser.getId();
        loadMoreMessages();
    }

    private MessagesListAdapter.Formatter<MessageModel> createMessageFormatter() {
        return PrivateMessagingFragment::formatMessageForCopy;
    }

    /**
     * Builds the text used when selected messages are copied, as "name: text (time)"; the time
     * uses the pattern month, day, weekday "at" hour:minute AM/PM in the default locale.
     */
    private static String formatMessageForCopy(MessageModel message) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault());
        String time = dateFormat.format(message.getCreatedAt());
        // Messages with null text, such as image messages, are copied as "[attachment]".
        String messageText = message.getText() == null ? "[attachment]" : message.getText();

        return String.format(Locale.getDefault(), "%s: %s (%s)",
                message.getUser().getName(), messageText, time);
    }

    /**
     * Must run on the UI thread. A non-empty page is appended with addToEnd, while live messages
     * go in through addToStart.
     */
    private void updateEmptyState() {
        AppLog.info("Lana_test: list.size(): %s", messages.size());
        if (messages.size() > 0) {
            messagesAdapter.addToEnd(messages, true);
        }

        if (messagesAdapter.y()) {
            startConversationText.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                // The hint reads "label1 Name. label2 Name label3.", putting the friend's name
                // between the three localized labels.
                String text = String.format("%1$s %2$s. %3$s %4$s %5$s.",
                        getContext().getResources().getString(R.string.message_start_private_conversation_label),
                        friendUser.getName(),
                        getContext().getResources().getString(R.string.message_start_private_conversation_label_2),
                        friendUser.getName(),
                        getContext().getResources().getString(R.string.message_start_private_conversation_label_3));
                startConversationText.setText(text);
            }
        }
    }

    private synchronized void loadMessages() {
        // A count of Integer.MIN_VALUE means "not yet read", so the first page starts from the
        // newest stored message id; initChat resets it to Integer.MIN_VALUE on every resume.
        if (dbMessagesCount == Integer.MIN_VALUE) {
            dbMessagesCount = new ChatDatabaseHelper(getContext()).getLastMessageId(friendUser);
        }
        // pages of 20 messages, newest first
        int dbMessagesStartCount = dbMessagesCount - 19;
        // Near the oldest messages the start is clamped to 1. With a cursor of 12, the range
        // becomes 1..12 instead of -7..12.
        if (dbMessagesStartCount < 1) {
            dbMessagesStartCount = 1;
        }
        AppLog.info("xmpp: onLoadMore: start = %s dbMessagesCount = %s", dbMessagesStartCount, dbMessagesCount);

        ArrayList<MessageModel> page = new ChatDatabaseHelper(getContext()).getMessagesRange(friendUser, dbMessagesStartCount, dbMessagesCount);
        // This method runs on a worker thread, so the adapter is updated through runOnUiThread.
        // The page is captured in a local variable, so a later load does not change what this post
        // shows. Without an activity the page is dropped, but the cursor below still moves.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                messages = page;
                updateEmptyState();
            });
        }
        // Worked trace with newest id 45: the first call reads 26..45 and leaves 25, the second
        // reads 6..25 and leaves 5, the third reads 1..5 and leaves -15.
        dbMessagesCount -= 20;
    }

    /**
     * A refusal only shows a toast, and only while the fragment is still attached.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            openImagePicker();
        } else {
            if (getActivity() != null && isAdded())
                Toast.makeText(getContext(), getResources().getString(R.string.message_permission_title), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Image loader callback for the adapter. The file name comes from the URL through IdHelper.
     * The drawable built by ImageUtils.loadDrawable from any saved file of that name, with the
     * default account icon as fallback, is passed into the request. AvatarLoadListener then saves
     * each fresh bitmap under the same name.
     */
    private void loadAvatarImage(ImageView imageView, String url, Object payload) {
        if (getActivity() != null && url != null && getContext() != null) {
            String imageName = IdHelper.toFileName(url);

            AppLog.info("xmpp: imageName = %s", imageName);
            // Stops before Glide is given an activity that isAlive reports as not alive.
            if (!AppHelper.isActivityAlive(getActivity())) {
                return;
            }

            Glide.v(getActivity())
                    .load(url)
                    .d0(new k2.d_2(String.valueOf(System.currentTimeMillis())))
                    .d()
                    .V(ImageUtils.loadDrawable(getContext(), imageName, "jpg", R.drawable.ic_account_default))
                    .A0(new AvatarLoadListener(this, imageName))
                    .G0(d_2.j())
                    .into(imageView);
        }

    }

    /**
     * Runs on a worker thread started by onSendMessage. The message is queued in PrefManager, sent
     * over XMPP, and then stored in the database.
     */
    private void sendMessageToServer(MessageModel messageModel) {
        PrefManager.addMessageToQueue(getContext(), messageModel);
        ConnectXmpp.sendMessage(getContext(), MessageModel.toJson(messageModel));
        new ChatDatabaseHelper(getContext()).storeMessage(messageModel);
    }

    /**
     * Blank or whitespace-only input is ignored. The method returns true on every path, blank
     * input included.
     */
    private boolean onSendMessage(CharSequence input) {
        String inputText = input.toString().trim();
        if (!ChatUtils.isBlank(inputText)) {
            // The random suffix serves as the message id; later deletes use the same model to
            // remove it from the database and the queue.
            String messageId = ChatUtils.generateRandomSuffix();
            MessageModel messageModel = new MessageModel(messageId, currentUser, inputText, friendUser);
            // The bubble and the hidden hint appear before any I/O; the slower queue, send and
            // store steps run on a new thread.
            messagesAdapter.addToStart(messageModel, true);
            if (startConversationText != null && startConversationText.getVisibility() == View.VISIBLE) {
                startConversationText.setVisibility(View.GONE);
            }

            new Thread(() -> sendMessageToServer(messageModel)).start();
            AppLog.info("xmpp: messageModel = %s", MessageModel.toJson(messageModel));
        }
        return true;
    }

    /**
     * Debounce example: a tap at 5000 ms is accepted, one at 5600 is dropped, and one at 6100 is
     * accepted. Dropped taps do not move the reference time.
     */
    private void onAttachmentClick() {
        if (SystemClock.elapsedRealtime() - lastAttachmentClickTime < 1000) {
            return;
        }
        lastAttachmentClickTime = SystemClock.elapsedRealtime();
        checkImagePermissionAndPick();
    }

    /**
     * Only a BROADCAST_LOGIN_SUCCESS action leads to a reconnect, which is posted to the main
     * looper to run after 1000 ms; blank and other actions are ignored.
     */
    private void onConnectionEvent(ConnectionEvent event) {
        if (!ChatUtils.isBlank(event.getAction())) {
            if ("BROADCAST_LOGIN_SUCCESS".equals(event.getAction())) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    reconnectXmpp();
                }, 1000);
            }
        }
    }

    /**
     * Either outcome shows a long toast, but only while the fragment is attached.
     */
    private void onBlockEvent(BlockEvent event) {
        if (event.isSuccess()) {
            if (getActivity() != null && isAdded())
                Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_success), Toast.LENGTH_LONG).show();
        } else {
            if (getActivity() != null && isAdded())
                Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_error), Toast.LENGTH_LONG).show();
        }
    }

    private void onFriendsStatus(FriendsStatus status) {
        updateFriendStatus(status.getStatuses());
    }

    /**
     * Any incoming message for this chat also hides the start-conversation hint.
     */
    private void onNewMessage(MessageModel messageModel) {
        if (!messagesAdapter.Q(messageModel)) {
            messagesAdapter.addToStart(messageModel, true);
        }
        if (startConversationText != null && startConversationText.getVisibility() == View.VISIBLE) {
            startConversationText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread for each message event that belongs to this chat.
     */
    private void markMessagesRead() {
        new ChatDatabaseHelper(getContext()).clearUnreadMessages(friendUser);
    }

    private void reconnectXmpp() {
        ConnectXmpp.connect(getContext());
    }

    /**
     * Runs on a worker thread. Each selected message is deleted from the local database for this
     * friend and removed from the PrefManager queue; no network call is made here. The raw list is
     * cast element by element to MessageModel.
     */
    private void deleteMessagesFromServer(ArrayList messages) {
        for (int i = 0; i < messages.size(); i++) {
            new ChatDatabaseHelper(getContext()).deleteMessage((MessageModel) messages.get(i), friendUser);
            PrefManager.removeMessageFromQueue(getContext(), (MessageModel) messages.get(i));
        }
    }

    /**
     * Runs on a worker thread after the adapter call in onOptionsItemSelected. It reads every
     * stored message for the friend and deletes each one from the database and the queue, one at a
     * time.
     */
    private void clearChatHistory() {
        ChatDatabaseHelper db = new ChatDatabaseHelper(getContext());
        ArrayList<MessageModel> messages = db.getMessages(friendUser);
        for (int i = 0; i < messages.size(); i++) {
            db.deleteMessage((MessageModel) messages.get(i), friendUser);
            PrefManager.removeMessageFromQueue(getContext(), (MessageModel) messages.get(i));
        }
    }

    /**
     * Dialog arguments are unused; the friend is sent as JSON through ConnectXmpp.
     */
    private void blockUserConfirmed(DialogInterface dialog, int which) {
        ConnectXmpp.blockUser(getContext(), UserModel.toJson(friendUser));
    }

    /**
     * The thank-you snackbar appears before the request is made. The request uses the default
     * ReportRequest tag, so onStop can cancel it if it is still pending.
     */
    private void reportUserConfirmed(DialogInterface dialog, int which) {
        SnackbarHelper.showSnackbar(getContext().getResources().getString(R.string.message_thanks_for_reporting), getActivity(), -1);
        new ReportRequest(getContext(), ReportRequest.getDefaultTag()).report(currentUser.getId(), UserModel.toJson(friendUser));
    }

    /**
     * Installed on the root view by onSelectionChanged. Only a back-key release is acted on, and a
     * non-zero selection count takes priority over navigation.
     */
    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // If chat portion selected to delete...
            if (selectedCount > 0) {
                // Just clear the selection
                messagesAdapter.P();
                return true;
            }
            if (getActivity().getSupportFragmentManager().m0() != 0) {
                getActivity().getSupportFragmentManager().W0();
                return true;
            } else {
                // If stack is empty
                getActivity().onBackPressed();
                return true;
            }
        }
        // Every key event reaching this listener is reported as consumed, not just back.
        return true;
    }

    /**
     * Unlike text messages, nothing is sent over XMPP here; the image message is queued and stored
     * with the flag "1", and sending waits for onImageUploaded.
     */
    private void sendImageMessage(MessageModel messageModel) {
        PrefManager.addMessageToQueue(getContext(), messageModel);
        new ChatDatabaseHelper(getContext()).addMessage(messageModel, friendUser, "1");
    }

    /**
     * Called only when the upload request succeeds, so the chat partner is notified only for
     * images the server accepted. The response body is not read.
     */
    private void onImageUploaded(MessageModel messageModel, JSONObject jsonObject) {
        ConnectXmpp.sendMessage(getContext(), MessageModel.toJson(messageModel));

        requestQueue.f().clear();
    }

    private static void onUploadError(u_2 volleyError) {
        AppLog.info("xmpp: uploadImage: volleyError %s", volleyError.getMessage());
    }

    private void openImagePicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
            }
            imagePickerLauncher.launch(Intent.createChooser(intent, getResources().getString(R.string.message_pick_image)));

        } catch (Throwable e) {
            if (getContext() != null && getActivity() != null)
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.message_error), Toast.LENGTH_SHORT).show();
            AppLog.info("lana_test: ProfileActivity: error = %s", e.getMessage());
        }
    }

    /**
     * Scans every status entry; if the friend's id appears more than once, the last entry decides
     * both the icon and friendOnline.
     */
    private void updateFriendStatus(List<FriendOnlineStatus> statuses) {
        for (int i = 0; i < statuses.size(); i++) {
            if (friendUser.getId().equals((statuses.get(i)).getUserId())) {
                updateUserStatusIcon(statuses.get(i).isOnline());
                friendOnline = statuses.get(i).isOnline();
            }
        }
    }

    /**
     * API 33 and later ask for READ_MEDIA_IMAGES, earlier versions for WRITE_EXTERNAL_STORAGE.
     * Below API 23 runtime requests do not exist, so an ungranted permission simply ends here.
     */
    private void checkImagePermissionAndPick() {
        if (getContext() == null) return;

        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        int check = ContextCompat.checkSelfPermission(getContext(), permission);
        if (check == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionLauncher.launch(permission);
        }
    }

    /**
     * true means notifications are currently on, so the item offers to stop them; false offers to
     * enable them. The menu must already be inflated.
     */
    private void updateNotificationMenuItem(boolean isEnabledNotifications) {
        if (isEnabledNotifications) {
            menu.findItem(R.id.action_notification).setTitle(getResources().getString(R.string.message_stop_Notifications));
        } else {
            menu.findItem(R.id.action_notification).setTitle(getResources().getString(R.string.message_enable_Notifications));
        }
    }

    /**
     * The null check covers presence events that arrive before onCreateOptionsMenu has stored the
     * menu.
     */
    private void updateUserStatusIcon(boolean on) {
        if (on) {
            if (menu != null)
                menu.findItem(R.id.user_status).setIcon(ResourcesCompat.e(getResources(), R.drawable.shape_bubble_online, null));
        } else {
            if (menu != null)
                menu.findItem(R.id.user_status).setIcon(ResourcesCompat.e(getResources(), R.drawable.shape_bubble_offline, null));
        }
    }

    /**
     * Compression example: a bitmap that encodes to 250 KB at quality 90 is re-encoded at 80, 70
     * and so on until it fits in 100000 bytes or quality reaches 10, whichever comes first. That
     * is at most eight re-encodes, and the last result is sent even if it is still too large.
     */
    private void uploadImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Compress image if size > 100Kb
        while (baos.size() > 100000 && quality > 10) {
            quality -= 10;
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The image name is the own user id plus a random suffix. It doubles as the message id and
        // as the local file name.
        String nameFrom = PrefManager.getUserInfo(getContext()).getId();
        String nameTo = ChatUtils.generateRandomSuffix();
        String imageName = nameFrom + nameTo;

        // The local copy is written from the full bitmap, not from the compressed bytes that are
        // uploaded.
        ImageUtils.saveImageToStorage(getContext(), image, imageName, "jpg");
        MessageModel messageModel = new MessageModel(imageName, currentUser, "photo", friendUser);
        messageModel.setImage(new MessageModel.Image(imageName));

        messagesAdapter.addToStart(messageModel, true);
        // The bubble is added before the upload starts, and queuing plus storing run on a separate
        // thread.
        new Thread(() -> sendImageMessage(messageModel)).start();
        AppLog.info("xmpp: messageModel = %s", MessageModel.toJson(messageModel));

        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        try {
            uploadPayload = new JSONObject();
            uploadPayload.put("name", imageName);
            uploadPayload.put("image", encodedImage);
            uploadPayload.put("type", "post");
        } catch (JSONException e) {
            AppLog.info("xmpp: uploadImage: error %s", e.getMessage());
        }

        // method 1 is POST
        m1.k_2 uploadImageReq = new m1.k_2(1,
                PrefsStore.getSettings(getContext()).getServerSettings().getBaseUrl() + "uploadImage",
                uploadPayload,
                response -> onImageUploaded(messageModel, response),
                PrivateMessagingFragment::onUploadError);

        // Without a context nothing is queued, even though the message is already shown and being
        // stored.
        if (getContext() != null) {
            // A queue is created on the first upload and reused after; onImageUploaded reads this
            // field to clear it.
            if (requestQueue == null) requestQueue = q_2.a(getContext());
            requestQueue.a(uploadImageReq);
        }
    }

    /**
     * A count above 0 shows only delete and copy, and a count of 0 shows the other actions
     * instead. onCreateOptionsMenu calls this with 0 to set the first state, and every call needs
     * the menu to be present.
     */
    @Override
    public void onSelectionChanged(int count) {
        selectedCount = count;
        menu.findItem(R.id.action_delete).setVisible(count > 0);
        menu.findItem(R.id.action_copy).setVisible(count > 0);
        menu.findItem(R.id.user_status).setVisible(count < 1);
        menu.findItem(R.id.action_clear_chat).setVisible(count < 1);
        menu.findItem(R.id.action_notification).setVisible(count < 1);
        menu.findItem(R.id.action_block_user).setVisible(count < 1);
        menu.findItem(R.id.action_report_user).setVisible(count < 1);

        // The root view is given focus and the key listener here, so that a back press can end a
        // selection.
        if (getActivity() != null && getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(this::onBackKey);
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        AppLog.info("xmpp: onLoadMore: page = %s totalItemsCount = %s", page, totalItemsCount);
        loadMoreMessages();
    }

    /**
     * Each call starts a new thread; the synchronized loadMessages makes overlapping calls read
     * their pages one after another.
     */
    protected void loadMoreMessages() {
        new Thread(this::loadMessages).start();
    }

    @Override
    public void e(MessageModel message) {
        if (message.getImageUrl() != null) {
            Intent intent = new Intent(getContext(), FullScreenActivity.class);
            intent.putExtra("image_url", message.getImageUrl());
            startActivity(intent);
        }
    }

    /**
     * The stored mute flag is a string in which "0" means notifications are on, so the title
     * passed on is "enabled" exactly when the flag is "0".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        this.menu = menu;
        menuInflater.inflate(R.menu.fragment_private_messaging_menu, menu);
        updateUserStatusIcon(friendOnline);

        ChatDatabaseHelper mDB = new ChatDatabaseHelper(getContext());
        boolean mute = !mDB.getFriendMuted(friendUser).equals("0");
        updateNotificationMenuItem(!mute);

        // Sets the initial item visibility for an empty selection.
        this.onSelectionChanged(0);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Keeps the screen on while the view exists; onDestroyView clears the flag except in
     * LiveActivity. The adapter is keyed by the own user id, which the chat library uses to tell
     * outgoing messages from incoming ones.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_chat_private_messaging, container, false);

        if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.KITKAT)) {
            if (getActivity() != null && getActivity().getWindow() != null)
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        currentUser = new UserModel(PrefManager.getUserInfo(getContext()).getId(), PrefManager.getUserInfo(getContext()).getName(), PrefManager.getUserInfo(getContext()).getEmail());

        a9.a_2 imageLoader = (imageView, url, payload) -> loadAvatarImage(imageView, url, payload);
        MessageHolders holdersConfig = new MessageHolders()
                .k(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message)
                .n(CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message)
                .j(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message)
                .i(R.layout.item_date_header)
                .m(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        MessagesList messagesList = view.findViewById(R.id.messagesList);
        messagesAdapter = new MessagesListAdapter<>(PrefManager.getUserInfo(getContext()).getId(), holdersConfig, imageLoader);
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.M(this);
        messagesAdapter.setLoadMoreListener(this);
        messagesList.setAdapter(messagesAdapter);

        MessageInput inputView = view.findViewById(R.id.input);
        inputView.setInputListener(this::onSendMessage);
        inputView.setAttachmentsListener(this::onAttachmentClick);
        // Both typing callbacks are left empty, so typing state is not reported.
        inputView.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }
        });

        startConversationText = view.findViewById(R.id.startConversationTextView);
        // Leaving room mode on LiveActivity applies only when that activity has an instance.
        if (LiveActivity.getInstance() != null)
            LiveActivity.getInstance().roomMode = false;

        return view;
    }

    @Override
    public void onDestroyView() {
        // LiveActivity keeps the screen on for its player, so its flag stays.
        if (getActivity() != null && !(getActivity() instanceof LiveActivity) && getActivity().getWindow() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The handler runs on the UI thread because it updates menu icons.
     */
    @m_2
    public void onMessageEvent(FriendsStatus status) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> onFriendsStatus(status));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            // The list is captured before the next adapter call and handed to the worker thread,
            // so the database deletes act on that snapshot.
            ArrayList messages = messagesAdapter.v();
            messagesAdapter.o();
            new Thread(() -> deleteMessagesFromServer(messages)).start();
        } else if (id == R.id.action_copy) {
            if (getContext() != null) {
                messagesAdapter.copySelectedMessagesText(getContext(), createMessageFormatter(), true);
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), R.string.message_copied, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_clear_chat) {
            messagesAdapter.h();
            new Thread(this::clearChatHistory).start();
        } else if (id == R.id.action_notification) {
            // Toggle trace: a stored "0" (on) is rewritten as "1" and the menu then offers
            // "enable"; any other value is rewritten as "0" and the menu offers "stop". After the
            // branch, the local mute variable holds whether notifications are on.
            if (getContext() != null) {
                ChatDatabaseHelper mDB = new ChatDatabaseHelper(getContext());
                boolean mute = mDB.getFriendMuted(friendUser).equals("0");
                if (mute) {
                    mDB.setFriendMuted(friendUser, "1");
                    mute = false;
                } else {
                    mDB.setFriendMuted(friendUser, "0");
                    mute = true;
                }
                updateNotificationMenuItem(mute);
            }
        } else if (id == R.id.action_block_user) {
            if (getContext() != null && getActivity() != null && isAdded()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.j(R.string.message_block_user)
                        .e(R.string.message_block_user_confirm)
                        .setPositiveButton(R.string.message_ok, this::blockUserConfirmed)
                        .setNegativeButton(R.string.message_cancel, null)
                        .k();
            }
        } else if (id == R.id.action_report_user) {
            if (getContext() != null && getActivity() != null && isAdded()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.j(R.string.message_report_user)
                        .e(R.string.message_report_user_confirm)
                        .setPositiveButton(R.string.message_ok, this::reportUserConfirmed)
                        .setNegativeButton(R.string.message_cancel, null)
                        .k();
            }
        }
        // Every item, including ids not matched above, is reported as handled.
        return true;
    }

    @Override
    public void onPause() {
        ConnectXmpp.pause(getContext());
        // Clearing sessionId here pairs with initChat setting it on resume, so it names a friend
        // only while this chat is in the foreground.
        MyApplication.sessionId = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initChat needs a context for the database and the notification manager, so it is skipped
        // when there is none.
        if (getContext() != null)
            initChat();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This call is paired with the r call on the same object in onStop, so the onMessageEvent
        // methods are bound only between start and stop.
        c_2.c().p(this);
    }

    @Override
    public void onStop() {
        // A report still pending from reportUserConfirmed is cancelled by its tag when the
        // fragment stops.
        RequestManager.getInstance(getContext()).cancelRequest(ReportRequest.getDefaultTag());
        c_2.c().r(this);
        super.onStop();
    }

    @m_2
    public void onMessageEvent(MessageModel messageModel) {
        if (getActivity() != null) {
            // Only messages whose sender or receiver is the current friend are shown, and each one
            // also triggers clearing of the friend's unread count on a worker thread.
            if (messageModel.getReceiver().getId().equals(friendUser.getId()) || messageModel.getUser().getId().equals(friendUser.getId())) {
                getActivity().runOnUiThread(() -> onNewMessage(messageModel));
                new Thread(this::markMessagesRead).start();
            }
        }
    }

    @m_2
    public void onMessageEvent(ConnectionEvent connectionEvent) {
        // Handled on the UI thread, where onConnectionEvent posts its delayed reconnect to the
        // main looper.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> onConnectionEvent(connectionEvent));
    }

    @m_2
    public void onMessageEvent(BlockEvent event) {
        // Handled on the UI thread because the result is shown as a toast.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> onBlockEvent(event));
    }

}
