/*
 * Runs a public chat room screen. Each resume reads the room from the "ATTR_ROOM" argument, clears
 * the list, shows a loading state and asks ConnectXmpp to join; that state ends on the
 * join-success event or on the first incoming message. Typed text is trimmed, checked for length
 * and connectivity, shown at once and then sent through ConnectXmpp. Incoming MessageModel events
 * for this room arrive through EventBus and either replace a message with the same id or are
 * prepended. onPause leaves the room.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.telnetia.app.R;
import com.telnetia.app.activities.LiveActivity;
import com.telnetia.app.chat.adapter.holders.messages.CustomIncomingImageMessageViewHolder;
import com.telnetia.app.chat.adapter.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.telnetia.app.chat.adapter.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.telnetia.app.chat.adapter.holders.messages.RoomCustomIncomingTextMessageViewHolder;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.MyInfoModel;
import com.telnetia.app.chat.model.RoomModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.stfalcon.chatkit.commons.ImageLoader;

import app.dialogs.ChatDialogs;
import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;
import app.log.AppLog;
import app.network.ReportRequest;
import app.util.AppHelper;
import app.util.NetworkUtils;
import app.util.StringUtils;

import app.util.RequestManager;

public class ChatRoomMessagingFragment extends Fragment implements MessagesListAdapter.OnMessageClickListener<MessageModel>,
        MessagesListAdapter.OnMessageLongClickListener<MessageModel> {

    /**
     * Set in onResume and cleared in onPause, so getInstance returns null whenever the fragment is
     * not resumed.
     */
    private static ChatRoomMessagingFragment instance;
    private MessagesListAdapter<MessageModel> messagesAdapter;
    private MessageHolders messageHolders;
    private ImageLoader imageLoader;
    private MessagesList messagesList;
    private RoomModel room;
    private UserModel currentUser;
    /**
     * True from showLoading until hideLoading; the first incoming message checks it to end the
     * loading state.
     */
    private boolean loading = false;
    private View contentView;
    private AVLoadingIndicatorView loadingIndicator;
    private MessageInput messageInput;

    /**
     * The list is emptied and the loading state shown before each join request. Without arguments
     * the room stays unset and loading stays visible.
     */
    private void requestRoomData() {
        AppLog.info("xmpp: ChatRoomMessagingFragment: getDataAndSendRequest");
        messagesAdapter.clear();
        showLoading();
        Bundle args = getArguments();
        if (args != null) {
            room = RoomModel.fromJson(args.getString("ATTR_ROOM"));
            LiveActivity.getInstance().updateTitle(room.getName());
            ConnectXmpp.joinRoom(getContext(), room.getId());
        }
    }

    public static ChatRoomMessagingFragment getInstance() {
        return instance;
    }

    /**
     * Loads a circle-cropped image; the time-based signature gives each request a new cache key,
     * so the image is fetched again on every bind.
     */
    private void loadImage(ImageView imageView, String url, Object payload) {
        if ((getActivity() != null) && (url != null) && (getContext() != null)) {
            if(AppHelper.isActivityAlive(getActivity()))
                Glide.with(getActivity())
                        .load(url)
                        .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                        .circleCrop()
                        .placeholder(2131231547)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
        }
    }

    /**
     * The result goes back to MessageInput, which clears the field only on true. Blank input
     * returns true without sending anything. Example: "  hi  " becomes "hi", two characters, and
     * is sent, while 151 characters or being offline keeps the text and returns false.
     */
    private boolean sendMessage(CharSequence content) {
        String smsContent = content.toString().trim();
        if (!StringUtils.isEmpty(smsContent)) {
            if (smsContent.length() > 150) {
                if ((getActivity() != null) && (isAdded())) {
                    Toast.makeText(getContext(), getResources().getString(2131952296), Toast.LENGTH_LONG).show();
                }
                return false;
            }

            if (!NetworkUtils.isOnline(getContext())) {
                if ((getActivity() != null) && (isAdded())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet), Toast.LENGTH_LONG).show();
                }
                return false;
            }

            // The message gets a random id and is shown immediately; the last public message time
            // is also saved.
            final MessageModel message = new MessageModel(StringUtils.randomId(), currentUser, smsContent, room);
            messagesAdapter.addToStart(message, true);
            ConnectXmpp.sendRoomMessage(getContext(), MessageModel.toJson(message));
            PrefManager.saveLastPublicMessageTime(getContext());
            AppLog.info("xmpp: off = %s", MessageModel.toJson(message));
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558831, container, false);
        // When logged out, or without stored info, the user has empty fields and the adapter is
        // built with that empty id.
        currentUser = new UserModel("", "", "");
        if(getContext() != null && PrefManager.isLoggedIn(getContext())) {
            MyInfoModel myInfoModel = PrefManager.getUserInfo(getContext());
            if (myInfoModel != null) {
                currentUser = new UserModel(myInfoModel.getId(), myInfoModel.getName(), myInfoModel.getGender());
            }
        }

        loadingIndicator = view.findViewById(R.id.progress_bar);

        imageLoader = this::loadImage;

        // Clicks on room incoming text holders behave like the adapter listeners: a click opens
        // the message options and a long press mentions the sender.
        RoomCustomIncomingTextMessageViewHolder.ListenerHolder listenerHolder = new RoomCustomIncomingTextMessageViewHolder.ListenerHolder();
        listenerHolder.listener = new RoomCustomIncomingTextMessageViewHolder.MessageActionListener() {
            @Override
            public void onMessageClick(MessageModel message) {
                ChatDialogs.showMessageOptions(getActivity(), currentUser, message, getActivity().getSupportFragmentManager());
            }

            @Override
            public void onMessageLongClick(MessageModel message) {
                mentionUser(message);
            }
        };

        messageHolders = new MessageHolders()
                .setIncomingTextConfig(RoomCustomIncomingTextMessageViewHolder.class, 2131558854, listenerHolder)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class, 2131558856)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, 2131558852)
                .setDateHeaderLayout(2131558857)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, 2131558855);

        messagesList = view.findViewById(R.id.messagesList);
        // The adapter compares each message's sender with this id to choose the outgoing or
        // incoming layout.
        messagesAdapter = new MessagesListAdapter<>(currentUser.getId(), messageHolders, imageLoader);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesList.setAdapter(messagesAdapter);
        messageInput = view.findViewById(R.id.messageInput);
        messageInput.setInputListener(this::sendMessage);
        contentView = view.findViewById(R.id.loaded_content);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(MessageModel message) {
        // Only events for the joined room are handled; they are ignored while no room is set or
        // when the message has no room.
        if (getActivity() != null && room != null && message.getRoomModel() != null && message.getRoomModel().getId().equals(room.getId())) {
            getActivity().runOnUiThread(() -> handleIncomingMessage(message));
        }
    }

    /**
     * The first message to arrive ends the loading state. update returns false when no shown
     * message has the same id, and only then is the message prepended, so a repeat of a known id
     * replaces that entry instead of duplicating it.
     */
    private void handleIncomingMessage(MessageModel message) {
        if(loading)
            hideLoading();

        if (!messagesAdapter.update(message))
            messagesAdapter.addToStart(message, true);
    }

    @Override
    public void onPause() {
        instance = null;
        // The room is left on every pause, and onResume joins it again.
        ConnectXmpp.leaveRoom(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getContext() != null) {
            instance = this;
            requestRoomData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        RequestManager.getInstance(getContext()).cancelRequest(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onMessageClick(MessageModel message) {
        if(getActivity() != null)
            ChatDialogs.showMessageOptions(getActivity(), currentUser, message, getActivity().getSupportFragmentManager());
    }

    @Override
    public void onMessageLongClick(MessageModel message) {
        mentionUser(message);
    }

    /**
     * Does nothing without a sender name and id or a current user id. Long-pressing your own
     * message shows a toast and copies the message. For anyone else, "@[Name] \n" is put in front
     * of the text already typed and the cursor moves to the end. Example: sender Sam and typed
     * "hi" give "@[Sam] \nhi", with the cursor at 10.
     */
    public void mentionUser(MessageModel message) {
        if(message == null || message.getUser() == null || message.getUser().getName() == null || message.getUser().getId() == null)
            return;

        if(currentUser == null || currentUser.getId() == null)
            return;

        if(message.getUser().getId().equals(currentUser.getId())) {// trying to tag yourself
            if ((getActivity() != null) && (isAdded()))
                Toast.makeText(getContext(), 2131952223, Toast.LENGTH_SHORT).show();

            ChatUtils.copyMessageToClipboard(getActivity(), message);
        }
        else {
            if(messageInput != null && messageInput.getInputEditText() != null &&
                    messageInput.getInputEditText().getText() != null) {
                String mention = "@[" + message.getUser().getName() + "] \n" + messageInput.getInputEditText().getText().toString();
                messageInput.getInputEditText().setText(mention);
                int pos = mention.length();
                messageInput.getInputEditText().setSelection(pos);
                messageInput.requestFocus();
            }
        }
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent connectionEvent) {
        AppLog.info("xmpp: ChatRoomMessagingFragment: onMessageEvent: %s", connectionEvent.getAction());
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> handleConnectionEvent(connectionEvent));
    }

    /**
     * After a login, the user is refreshed and the room joined again. A join success only hides
     * the loading state, and other actions are ignored.
     */
    private void handleConnectionEvent(ConnectionEvent connectionEvent) {
        if (!StringUtils.isEmpty(connectionEvent.getAction())) {
            switch (connectionEvent.getAction()) {
                case "BROADCAST_LOGIN_SUCCESS":
                    refreshCurrentUser();
                    requestRoomData();
                    break;
                case "BROADCAST__JOIN_ROOMS_SUCCESS":
                    hideLoading();
                    break;
            }
        }
    }

    /** A login while the room is open gives the adapter the user's id, so own messages show as outgoing. */
    private void refreshCurrentUser() {
        // The sender id is fixed when the adapter is built, so a new adapter is created and
        // attached, which drops the messages already shown. Nothing changes if no user info is
        // stored or the view does not exist.
        MyInfoModel myInfoModel = getContext() != null ? PrefManager.getUserInfo(getContext()) : null;
        if (myInfoModel == null || messagesList == null)
            return;
        currentUser = new UserModel(myInfoModel.getId(), myInfoModel.getName(), myInfoModel.getGender());
        messagesAdapter = new MessagesListAdapter<>(currentUser.getId(), messageHolders, imageLoader);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Hides the input and content while the join is pending, so nothing can be sent before the
     * room is ready.
     */
    private void showLoading() {
        if(loadingIndicator != null)
            loadingIndicator.setVisibility(View.VISIBLE);

        if(messageInput != null)
            messageInput.setVisibility(View.GONE);

        if(contentView != null)
            contentView.setVisibility(View.GONE);

        loading = true;
    }

    /**
     * Reverses showLoading and clears the flag.
     */
    private void hideLoading() {
        if(loadingIndicator != null)
            loadingIndicator.setVisibility(View.GONE);

        if(messageInput != null)
            messageInput.setVisibility(View.VISIBLE);

        if(contentView != null)
            contentView.setVisibility(View.VISIBLE);
        loading = false;
    }
}
