/*
 * Runs a public chat room screen: it shows the room's messages, sends short messages from the
 * logged-in user, and turns a click on a message into a copy or a mention. On resume it clears the
 * list, shows a loading indicator and joins the room given as JSON in "ATTR_ROOM"; messages for
 * that room arrive on the event bus, and the indicator hides on the join success event or on the
 * first message. On pause it leaves the room and clears the static instance returned by
 * getInstance. A login success rebuilds the adapter, because the adapter fixes the sender id when
 * created, and then joins the room again.
 */
package app.messaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import transition.GlideOptions;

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

import eventbus.EventBus;
import eventbus.Subscribe;

import app.chat.prefs.ChatFragmentOpener;
import app.chat.prefs.ChatUtils;
import app.chat.prefs.PrefManager;
import app.dialogs.ChatDialogs;
import imaging.ImageLoader;
import app.log.AppLog;
import app.network.ReportRequest;
import app.util.AppHelper;
import app.util.RequestManager;

/**
 * Chat room public main fragment
 */
public class ChatRoomMessagingFragment extends Fragment implements MessagesListAdapter.OnMessageClickListener<MessageModel>,
        MessagesListAdapter.OnMessageLongClickListener<MessageModel> {

    /**
     * Non-null only between onResume and onPause, so getInstance returns null while the screen is
     * not in front.
     */
    private static ChatRoomMessagingFragment currentInstance = null;

    private MessagesListAdapter<MessageModel> messagesAdapter;
    private MessageHolders holdersConfig;
    private ImageLoader imageLoader;
    private MessagesList messagesList;
    private RoomModel room;
    private UserModel currentUser;
    private MessageInput messageInput;
    private View lineView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * True from showLoading until hideLoading, letting the first incoming message end the loading
     * state.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_room_messaging, container, false);

        // Starts with empty fields when logged out or when no info is stored. The adapter takes
        // this id at creation, and messages carrying it render as outgoing.
        currentUser = new UserModel("", "", "");
        if (getContext() != null) {
            if (PrefManager.isLoggedIn(getContext())) {
                MyInfoModel info = PrefManager.getUserInfo(getContext());
                if (info != null) {
                    currentUser = new UserModel(info.getId(), info.getName(), info.getAvatar());
                }
            }
        }

        loadingIndicator = view.findViewById(R.id.avi);

        // Kept in a field so that refreshCurrentUser can hand the same loader to a rebuilt
        // adapter.
        imageLoader = (imageView, url, payload) -> {
            loadAvatar(imageView, url, payload);
        };

        // On an incoming room message, a long press opens a private chat with its author and a
        // click opens the message options.
        RoomCustomIncomingTextMessageViewHolder.RoomIncomingTextActionListener listener = new RoomCustomIncomingTextMessageViewHolder.RoomIncomingTextActionListener() {
            @Override
            public void onLongClick(MessageModel model) {
                ChatFragmentOpener.openChat(getContext(), UserModel.toJson(model.getUser()));
            }

            @Override
            public void onClick(MessageModel model) {
                ChatDialogs.showMessageOptions(getActivity(), currentUser, model,
                        getActivity().getSupportFragmentManager());
            }
        };
        RoomCustomIncomingTextMessageViewHolder.RoomIncomingTextClickHolder holder =
                new RoomCustomIncomingTextMessageViewHolder.RoomIncomingTextClickHolder();
        holder.listener = listener;

        // Holder and layout config for each message kind, reused by refreshCurrentUser.
        holdersConfig = new MessageHolders()
                .setIncomingTextConfig(RoomCustomIncomingTextMessageViewHolder.class,
                        R.layout.item_custom_incoming_text_message_room, holder)
                .setOutcomingTextConfig(CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class,
                        R.layout.item_custom_incoming_image_message)
                .setDateHeaderLayout(R.layout.item_date_header)
                .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        messagesList = (MessagesList) view.findViewById(R.id.messagesList);

        // The sender id is fixed here; messages whose user id equals it use the outgoing layouts.
        messagesAdapter = new MessagesListAdapter<MessageModel>(currentUser.getId(), holdersConfig,
                imageLoader);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setOnMessageLongClickListener(this);

        messagesList.setAdapter(messagesAdapter);
        messageInput = view.findViewById(R.id.input);

        // The widget clears the input only when sendMessage returns true, so rejected text stays
        // for editing.
        messageInput.setInputListener((input) -> {
            return sendMessage(input);
        });

        lineView = view.findViewById(R.id.line_view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(MessageModel event) {
        // Keeps only messages for the joined room; before requestRoomData sets room, every message
        // is dropped.
        if (getActivity() != null && room != null &&
                event.getRoomModel() != null &&
                event.getRoomModel().getId().equals(room.getId())) {
            getActivity().runOnUiThread(() -> {
                handleIncomingMessage(event);
            });
        }
    }

    @Override
    public void onPause() {
        // Leaving the room on pause matches the join in onResume on every return to the screen.
        currentInstance = null;
        ConnectXmpp.leaveRoom(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            currentInstance = this;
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
        // Cancels pending requests with the report default tag before the bus unregisters.
        RequestManager.getInstance(getContext()).cancelRequest(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onMessageLongClick(MessageModel message) {
        if(getActivity() != null)
            ChatDialogs.showMessageOptions(getActivity(), currentUser, message,
                    getActivity().getSupportFragmentManager());

    }

    @Override
    public void onMessageClick(MessageModel message) {
        handleMessageAction(message);
    }

    public static ChatRoomMessagingFragment getInstance() {
        return currentInstance;
    }

    /**
     * Acts only when both users have ids and the author has a name. The user's own message is
     * copied to the clipboard; for others, a mention goes in front of the current input. Example:
     * author N and input "hi" give "@[N] \nhi", length 8, with the cursor put at 8.
     */
    public void handleMessageAction(MessageModel msg) {
        if (msg != null && msg.getUser() != null && msg.getUser().getName() != null &&
                msg.getUser().getId() != null && currentUser != null && currentUser.getId() != null) {
            if (msg.getUser().getId().equals(currentUser.getId())) {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), R.string.message_copied,
                            Toast.LENGTH_SHORT).show();
                ChatUtils.copyMessageToClipboard(getActivity(), msg);
            } else if (messageInput != null && messageInput.getInputEditText() != null && messageInput.getInputEditText().getText() != null) {
                // Prefix the input with a mention of the message author
                String text = "@[" + msg.getUser().getName() + "]" + " \n" + messageInput.getInputEditText().getText().toString();
                messageInput.getInputEditText().setText(text);
                int pos = text.length();
                messageInput.getInputEditText().setSelection(pos);
                messageInput.requestFocus();
            }
        }
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {
        // Logged before the attach check, so events for a detached fragment still show in the log.
        AppLog.info("xmpp: ChatRoomMessagingFragment: onMessageEvent: %s", event.getAction());
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleConnectionEvent(event));
        }
    }

    private boolean sendMessage(CharSequence input) {
        // The message is trimmed first, so the length and blank checks apply to the trimmed text.
        String message = input.toString().trim();
        // Blank input sends nothing but returns true, so the field is cleared.
        if (!ChatUtils.isBlank(message)) {
            // Up to 150 characters are allowed; at 151 a toast is shown and false keeps the text.
            if (message.length() > 150) {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getResources().getString(R.string.message_public_chat_characters_limit),
                            Toast.LENGTH_LONG).show();
                return false;
            }
            // The cooldown runs from the time saved by saveLastPublicMessageTime after the
            // previous send.
            if (!PrefManager.isPublicMessageCooldownOver(getContext())) {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getResources().getString(R.string.message_public_chat_time_limit),
                            Toast.LENGTH_LONG).show();
                return false;
            }
            // A random id is created here; the message shows locally at once and then goes to the
            // chat service as JSON.
            MessageModel msg = new MessageModel(ChatUtils.generateRandomSuffix(), currentUser, message, room);
            messagesAdapter.addToStart(msg, true);
            ConnectXmpp.sendRoomMessage(getContext(), MessageModel.toJson(msg));
            PrefManager.saveLastPublicMessageTime(getContext());
            AppLog.info("xmpp: off = %s", MessageModel.toJson(msg));
        }
        return true;
    }

    /**
     * Adds an incoming room message unless it only updates one already shown
     */
    private void handleIncomingMessage(MessageModel message) {
        if (loading) {
            hideLoading();
        }
        // update returns false when no listed message has this id, so a message already shown,
        // such as one added by sendMessage, is replaced instead of added twice.
        if (!messagesAdapter.update(message))
            messagesAdapter.addToStart(message, true);
    }

    /**
     * The time-based signature makes every bind reload the avatar, cropped to a circle over a
     * default placeholder.
     */
    private void loadAvatar(ImageView imageView, String url, Object payload) {

        if (getActivity() == null || url == null || getContext() == null)
            return;

        if (AppHelper.isActivityAlive(getActivity())) {
            com.bumptech.glide.Glide.with(getActivity())
                    .load(url)
                    .signature(new signature.ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .circleCrop()
                    .placeholder(R.drawable.ic_account_default)
                    .transition(GlideOptions.withCrossFade())
                    .into(imageView);
        }
    }

    private void handleConnectionEvent(ConnectionEvent event) {

        if (!ChatUtils.isBlank(event.getAction())) {
            switch (event.getAction()) {
                // A join success only ends loading; a login success also rebuilds the adapter for
                // the logged-in user and joins again.
                case "BROADCAST__JOIN_ROOMS_SUCCESS":
                    hideLoading();
                    break;
                case "BROADCAST_LOGIN_SUCCESS":
                    refreshCurrentUser();
                    requestRoomData();
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshCurrentUser() {
        MyInfoModel info = getContext() != null ? PrefManager.getUserInfo(getContext()) : null;
        // Returns without change when no user info is stored or the view was never created.
        if (info == null || messagesList == null)
            return;
        currentUser = new UserModel(info.getId(), info.getName(), info.getAvatar());
        // A new adapter is the only way to change the sender id, and the old messages go with the
        // old one; requestRoomData then clears and reloads.
        messagesAdapter = new MessagesListAdapter<MessageModel>(currentUser.getId(), holdersConfig,
                imageLoader);
        messagesAdapter.setOnMessageClickListener(this);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * The input and divider are hidden while joining, so nothing can be sent before the room is
     * set.
     */
    private void showLoading() {
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.VISIBLE);
        if (messageInput != null)
            messageInput.setVisibility(View.GONE);
        if (lineView != null)
            lineView.setVisibility(View.GONE);
        loading = true;
    }

    private void hideLoading() {
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.GONE);
        if (messageInput != null)
            messageInput.setVisibility(View.VISIBLE);
        if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
        loading = false;
    }

    private void requestRoomData() {
        AppLog.info("xmpp: ChatRoomMessagingFragment: getDataAndSendRequest");

        // Clearing first means that the messages which arrive after the join fill an empty list.
        messagesAdapter.clear();
        showLoading();

        Bundle b = getArguments();
        // Without arguments, room stays as before and the indicator stays shown until a join event
        // or a message arrives.
        if (b != null) {
            room = RoomModel.fromJson(b.getString("ATTR_ROOM"));
            // Sets the title through the LiveActivity instance, so this fragment must be shown
            // inside that activity.
            LiveActivity.getInstance().setTitleText(room.getName());
            ConnectXmpp.joinRoom(getContext(), room.getId());
        }
    }
}
