/*
 * Shows the user's private conversations from the local chat database, keeps them in step with
 * event-bus events, and opens a private chat when a row or a search suggestion is picked. onResume
 * reads the host from the "activity" argument, then reads the dialogs on a new thread and posts
 * them to the UI thread. There the adapter, the search names and a friend-status request are set
 * up. Each event handler moves to the UI thread, edits the adapter and rebuilds userNames so that
 * search positions keep matching dialogs. The last FriendsStatus is kept so that upserted dialogs
 * get their online flag again, and onPause drops it along with the status feed.
 */
package app.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import transition.GlideOptions;

import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.chat.model.DialogModel;
import com.telnetia.app.chat.model.UserModel;
import com.telnetia.app.chat.model.event.BlockEvent;
import com.telnetia.app.chat.model.event.ConnectionEvent;
import com.telnetia.app.chat.model.event.DeleteConversation;
import com.telnetia.app.chat.model.event.FriendOnlineStatus;
import com.telnetia.app.chat.model.event.FriendsStatus;
import com.telnetia.app.chat.model.event.MuteConversation;
import com.telnetia.app.chat.model.event.UpdateDialog;
import com.telnetia.app.chat.services.ConnectXmpp;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import eventbus.EventBus;
import eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.ChatNotifier;
import app.chat.prefs.ChatUtils;
import app.chat.prefs.ImageUtils;
import app.dialogs.ChatDialogs;
import app.log.AppLog;
import app.network.ReportRequest;
import app.util.AppHelper;
import app.util.NetworkUtils;
import app.util.RequestManager;

import identity.IdHelper;

/**
 * Lists the private conversations with friends and lets the user search them by name
 */
public class ChatFriendsFragment extends Fragment implements DialogsListAdapter.OnDialogClickListener<DialogModel>,
        DialogsListAdapter.OnDialogLongClickListener<DialogModel> {

    private DialogsList dialogsList;
    private DialogsListAdapter dialogsAdapter;
    private ArrayList<DialogModel> dialogs;
    /**
     * -1 means no host container is known yet; openPrivateChat does nothing until onResume sets it
     * from the arguments.
     */
    private int containerId = -1;

    /**
     * Value of the "activity" argument, passed on to PrivateChatFragment and required by
     * openPrivateChat before it navigates.
     */
    private String source = null;
    private ArrayAdapter<String> searchAdapter;
    private TextView emptyView;
    /**
     * Parallel to dialogs by index, which onSearchItemClick relies on to map a picked name back to
     * its dialog.
     */
    private List<String> userNames;
    /**
     * Last status event received while resumed, re-applied in handleUpdateDialog because a dialog
     * rebuilt from the database carries no fresh online flag.
     */
    private FriendsStatus friendsStatus = null;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_chat_friends_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_select_private_user,
                container, false);

        // The ArrayAdapter wraps this same list, so rebuildUserNames can refill it in place and
        // only needs notifyDataSetChanged.
        userNames = new ArrayList<>();
        if (getContext() != null)
            searchAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, userNames);


        dialogsList = (DialogsList) view.findViewById(R.id.dialogsList);
        // The adapter stays detached from dialogsList until showDialogs runs after the first load,
        // and its image loader delegates to loadAvatar.
        this.dialogsAdapter = new DialogsListAdapter<DialogModel>(R.layout.item_custom_dialog_view_holder,
                holders.DialogViewHolder.class, (imageView, url, payload) -> {
            loadAvatar(imageView, url, payload);
        });
        this.dialogsAdapter.setOnDialogClickListener(this);
        this.dialogsAdapter.setOnDialogLongClickListener(this);
        emptyView = view.findViewById(R.id.startConversationTextView);

        return view;
    }

    @Subscribe
    public void onMessageEvent(FriendsStatus event) {
        // A detached fragment has no activity, so the event is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                handleFriendsStatus(event);
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search box is configured each time the item is selected, and suggestions come from
        // searchAdapter filtering userNames as the user types.
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            final SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete)
                    searchView.findViewById(com.appnext.R.id.search_src_text);
            searchText.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
            searchText.setTextColor(android.graphics.Color.WHITE);
            searchText.setDropDownBackgroundResource(android.R.color.holo_blue_light);
            searchText.setAdapter(searchAdapter);
            searchText.setOnItemClickListener((adapterView, view, itemIndex, l) -> {
                onSearchItemClick(adapterView, view, itemIndex, l);
            });
            // When focus leaves the text field, the toolbar popups are dismissed so that no
            // suggestion dropdown stays open.
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!searchText.isFocused()) {
                        HomeActivity.getInstance().dismissToolbarPopups();
                    }
                }
            });
            // Both callbacks return false, so SearchView keeps its default handling and the
            // autocomplete adapter alone drives the suggestions.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }

        // Every item is reported as handled, including ones other than search.
        return true;
    }


    @Override
    public void onPause() {
        // Clearing the stored status keeps values from before the pause from being applied to
        // dialogs upserted after resume; a new request is made in checkConnection once the list
        // reloads.
        friendsStatus = null;
        ConnectXmpp.stopFriendsStatus(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            Bundle b = getArguments();
            // Only when the argument is present do source and containerId get set; "ACTIVITY_HOME"
            // uses the home content frame and shows the search menu, any other value uses the chat
            // frame without a menu.
            if (b != null && b.getString("activity") != null) {
                source = b.getString("activity");
                if (source.equals("ACTIVITY_HOME")) {
                    HomeActivity.getInstance().setActionBarTitle(getContext().getResources()
                            .getString(R.string.fragment_private_chat));
                    setHasOptionsMenu(true);
                    containerId = R.id.flContent;
                } else {
                    setHasOptionsMenu(false);
                    containerId = R.id.chat_frame;
                }
            }
            // Reloads on every resume, so changes made while paused show up.
            loadDialogsInBackground();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so events arriving while stopped are missed and
        // the onResume reload covers them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Cancels any pending request tagged with the report default tag so that it does not
        // complete after the screen stops.
        RequestManager.getInstance(getContext()).cancelRequest(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(UpdateDialog event) {
        if (getActivity() != null) {
            // The database read happens before the hop to the UI thread, so only the view update
            // runs there.
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            DialogModel dialogModel = chatDatabaseHelper.buildDialog(event.getDialogId());
            getActivity().runOnUiThread(() -> {
                handleUpdateDialog(dialogModel);
            });
        }
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleConnectionEvent(event));
        }
    }

    @Subscribe
    public void onMessageEvent(BlockEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleBlockEvent(event));
        }
    }

    @Subscribe
    public void onMessageEvent(DeleteConversation event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleDeleteConversation(event));
        }
    }

    @Subscribe
    public void onMessageEvent(MuteConversation event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> handleMuteConversation(event));
        }
    }

    @Override
    public void onDialogClick(DialogModel dialog) {
        // On click opens new private session with the person
        openPrivateChat(UserModel.toJson(dialog.getUserModels().get(0)), dialog.isOnline());
    }

    @Override
    public void onDialogLongClick(DialogModel dialogModel) {
        // Shows the options dialog (for mute, delete or block) whose outcomes return here as
        // events.
        ChatDialogs.showDialogOptions(getActivity(), dialogModel, getActivity().getSupportFragmentManager());
    }


    //////////////////////////////////////////////////////////////////////
    ///////////////////////// LOCAL METHODS ////////////////////////////
    ////////////////////////////////////////////////////////////////////
    private void handleConnectionEvent(ConnectionEvent event) {

        // A blank action is ignored.
        if (!ChatUtils.isBlank(event.getAction())) {
            switch (event.getAction()) {
                case "BROADCAST_LOGIN_SUCCESS":
                    // After a login succeeds, waits 1000 ms on the main looper and then
                    // re-requests friend statuses.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> retryConnectionCheck(), 1000);
                    break;
                default:
                    break;
            }
        }
    }

    private void retryConnectionCheck() {
        checkConnection();
    }

    private void showDialogs() {
        // The empty view is only shown here; handleUpdateDialog hides it when the first dialog
        // arrives.
        if (dialogs == null || dialogs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Attaching the adapter here means an empty list is never shown before the first load.
        dialogsList.setAdapter(dialogsAdapter);
        // Each load ends with a friend-status request and an offline check.
        checkConnection();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on a background thread and posts the list and view work to the UI thread, which also
     * reads them. Any Throwable is logged so neither thread crashes, and the previous list stays
     * shown.
     */
    private void loadDialogs() {
        try {
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
            ArrayList<DialogModel> loaded = chatDatabaseHelper.getDialogs();
            // The fragment may have detached during the database read, in which case the result is
            // discarded.
            if(getContext() == null || getActivity() == null){
                return;
            }

            getActivity().runOnUiThread(() -> {
                try {
                    // dialogs is replaced only on the UI thread, so the event handlers, which also
                    // run there, never see it half-built.
                    dialogs = loaded;
                    dialogsAdapter.setItems(dialogs);
                    dialogsAdapter.sortByLastMessageDate();
                    rebuildUserNames();
                    showDialogs();
                } catch (Throwable e) {
                    AppLog.info("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", e.getMessage());
                }
            });
        } catch (Throwable e) {
            AppLog.info("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", e.getMessage());
        }
    }

    /**
     * Rebuilds the search names in the order of dialogs, after a load or a change of that list.
     */
    private void rebuildUserNames() {
        // dialogs is null until the first load, so events that arrive earlier leave the names
        // empty.
        if (dialogs == null) return;
        userNames.clear();
        for (int i = 0; i < dialogs.size(); i++) {
            // Collect the user names for the search suggestions
            userNames.add(dialogs.get(i).getUserModels().get(0).getName());
        }
        searchAdapter.notifyDataSetChanged();
    }

    private void onSearchItemClick(AdapterView<?> adapterView, View view, int itemIndex, long l) {
        // The index in userNames is that of the name shown, so indexOf maps it back to dialogs;
        // with repeated names the first match is opened.
        String name = (String) adapterView.getItemAtPosition(itemIndex);
        // The keyboard and popups are closed before the fragment is replaced so they do not stay
        // over the new screen.
        ChatNotifier.hideKeyboard(getActivity());
        HomeActivity.getInstance().dismissToolbarPopups();
        openPrivateChat(UserModel.toJson(
                dialogs.get(userNames.indexOf(name)).getUserModels().get(0)),
                dialogs.get(userNames.indexOf(name)).isOnline());
    }

    private void handleMuteConversation(MuteConversation conversation) {
        // Mute and delete events are matched to rows by dialog id.
        dialogsAdapter.muteById(conversation.getDialogId());
    }

    private void handleDeleteConversation(DeleteConversation conversation) {
        dialogsAdapter.deleteById(conversation.getDialogId());
        rebuildUserNames();
    }

    private void handleBlockEvent(BlockEvent blockEvent) {
        if (blockEvent.isSuccess()) {
            // The row is removed by the blocked user's id, so for private chats the dialog id must
            // equal the friend's user id.
            dialogsAdapter.deleteById((blockEvent.getUser().getId()));
            rebuildUserNames();
            // isAdded guards getResources, which needs an attached fragment.
            if (getActivity() != null && isAdded())
                Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_success),
                        Toast.LENGTH_LONG).show();
        } else {
            if (getActivity() != null && isAdded())
                Toast.makeText(getContext(), getResources().getString(R.string.message_block_user_error),
                        Toast.LENGTH_LONG).show();
        }
    }

    private void updateOnlineStatus(List<FriendOnlineStatus> list) {
        // Compares every dialog with every status and stops at the first match for that dialog;
        // dialogs with no matching status keep their previous flag, and the null checks skip rows
        // without a user. Example: dialogs [A, B] with statuses [B online] sets only B online and
        // leaves A as it was.
        for (int i = 0; i < dialogs.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (dialogs.get(i) != null && dialogs.get(i).getUserModels() != null && dialogs.get(i).getUserModels().get(0) != null
                        && dialogs.get(i).getUserModels().get(0).getId() != null &&
                        dialogs.get(i).getUserModels().get(0).getId().equals(list.get(j).getUserId())) {
                    dialogs.get(i).setOnline(list.get(j).isOnline());
                    break;
                }
            }
        }
        // A single full refresh after the loop redraws all rows at once.
        dialogsAdapter.notifyDataSetChanged();
    }

    private void handleUpdateDialog(DialogModel dialogModel) {
        try {
            // Inserts a new conversation or replaces the one with the same id, then re-sorts so
            // that the latest message is on top.
            dialogsAdapter.upsertItem(dialogModel);
            dialogsAdapter.sortByLastMessageDate();
            rebuildUserNames();
            // The stored statuses are re-applied because the upserted model comes straight from
            // the database.
            if (friendsStatus != null) {
                updateOnlineStatus(friendsStatus.getStatuses());
            }
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.info("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", e.getMessage());
        }

    }

    private void handleFriendsStatus(FriendsStatus event) {
        // Stored even before the first load, so the next upsert can still use it.
        this.friendsStatus = event;
        if (dialogs != null) updateOnlineStatus(event.getStatuses());
    }

    private void loadDialogsInBackground() {
        // A plain thread keeps the database read off the UI thread; loadDialogs posts back to it.
        new Thread(() -> {
            loadDialogs();
        }).start();
    }

    /**
     * Connection check
     */
    private void checkConnection() {
        // Asks the chat service for friend statuses, then shows a toast when the device has no
        // connection.
        ConnectXmpp.requestFriendsStatus(getContext());
        if (getContext() != null) {
            if (!NetworkUtils.isOnline(getContext())) {
                if (getActivity() != null && isAdded())
                    Toast.makeText(getContext(), getResources().getString(R.string.message_no_internet),
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openPrivateChat(String friendJson, boolean isFriendOnline) {
        Fragment fragment = new PrivateChatFragment();
        Bundle b = new Bundle();
        // The friend goes as JSON with its online flag, and "activity" is forwarded so that the
        // chat screen knows its host.
        b.putString("ATTR_FRIEND", friendJson);
        b.putBoolean("ATTR_FRIEND_STATUS", isFriendOnline);
        b.putString("activity", source);
        fragment.setArguments(b);

        // Navigation happens only once onResume has found the "activity" argument; the back stack
        // entry returns to this list.
        if (getActivity() != null && containerId != -1 && source != null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment)
                    .addToBackStack(getClass().getSimpleName())
                    .commit();
    }

    private void loadAvatar(ImageView imageView, String url, Object payload) {

        // A null url leaves the image view unchanged.
        if (getActivity() == null || url == null)
            return;
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(getContext());
        // The user id taken from the url keys both the saved avatar file and the friend lookup.
        String userId = IdHelper.extractUserId(url);
        AppLog.info("xmpp: userId = %s", userId);

        if (AppHelper.isActivityAlive(getActivity())) {
            // A signature from the current time is new on each call, so Glide never reuses a
            // cached copy and always reloads. The placeholder comes from the jpg saved for this
            // user and the friend's avatar resource id, and AvatarSaveListener then saves the new
            // bitmap for the next time.
            com.bumptech.glide.Glide.with(getActivity())
                    .load(url)
                    .signature(new signature.ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .placeholder(ImageUtils.loadDrawable(getContext(), userId, "jpg", chatDatabaseHelper.getFriendById(userId).getAvatarResId()))
                    .listener(new AvatarSaveListener(this, userId))
                    .transition(GlideOptions.withCrossFade())
                    .into(imageView);
        }
    }

}
