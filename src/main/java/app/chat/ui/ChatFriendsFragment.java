/*
 * Shows the user's conversation list and keeps it current. Dialogs are read from the local chat
 * database on a background thread and handed to the UI thread. EventBus events for dialog updates,
 * deletions, mutes, blocks, friend presence and connection state then keep the list up to date,
 * and each of the six handlers moves its work to the UI thread before touching the adapter.
 * dialogNames mirrors dialogs index for index, so a name picked in the toolbar search dropdown
 * maps back to its dialog. onResume reads the "activity" argument to pick the container that
 * openChat replaces with a ChatFragment, and to decide whether the options menu appears.
 */
package app.chat.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.telnetia.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import com.stfalcon.chatkit.commons.ImageLoader;

import app.chat.prefs.ChatDatabaseHelper;
import app.chat.prefs.ImageUtils;
import app.log.AppLog;
import app.network.ReportRequest;
import app.util.AppHelper;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.RequestManager;
import app.util.StringUtils;
import files.FileNameUtils;

import app.dialogs.ChatDialogs;
import app.chat.viewholders.DialogViewHolder;

public class ChatFriendsFragment extends Fragment implements DialogsListAdapter.OnDialogLongClickListener<DialogModel>, DialogsListAdapter.OnDialogClickListener<DialogModel> {

    /**
     * Created in onCreateView but attached to dialogsList only in refreshDialogs, after the first
     * load has finished.
     */
    private DialogsListAdapter<DialogModel> dialogsAdapter;
    /**
     * Holds the same list object the adapter receives in setItems; it stays null until the first
     * load completes, and the handlers below check for that.
     */
    private ArrayList<DialogModel> dialogs;
    /**
     * -1 means no container has been chosen yet, and openChat does nothing while it stays -1.
     */
    private int containerId = -1;
    private TextView emptyView;
    private DialogsList dialogsList;
    /**
     * The search adapter wraps this exact list, so clearing and refilling it, then notifying, is
     * enough to refresh the dropdown.
     */
    private List<String> dialogNames;
    private ArrayAdapter<String> searchAdapter;
    /**
     * Copied from the "activity" argument; "ACTIVITY_HOME" selects the home container and the
     * search menu, and any other value selects fragment_container.
     */
    private String sourceActivity = null;
    /**
     * Last presence snapshot received; it is kept so a load that finishes later can still apply
     * it, and it is cleared in onPause.
     */
    private FriendsStatus friendsStatus = null;

    /**
     * Only a login-success action does anything: a reconnect check is posted to the main looper
     * 1000 ms later, and every other action is ignored.
     */
    private void handleConnectionEvent(ConnectionEvent connectionEvent) {
        if (!StringUtils.isEmpty(connectionEvent.getAction())) {
            if ("BROADCAST_LOGIN_SUCCESS".equals(connectionEvent.getAction())) {
                new Handler(Looper.getMainLooper()).postDelayed(this::retryConnection, 1000);
            }
        }
    }

    /**
     * Blocking removes the adapter entry whose id equals the blocked user's id and then rebuilds
     * the search names; unblocking only shows a message. The toasts appear only while the fragment
     * is attached.
     */
    private void handleBlockEvent(BlockEvent blockEvent) {
        if (blockEvent.isBlocked()) {
            dialogsAdapter.deleteById(blockEvent.getUser().getId());
            rebuildDialogNames();
            if ((getActivity() != null) && (isAdded())) {
                Toast.makeText(getContext(), getResources().getString(2131952205), Toast.LENGTH_LONG).show();
            }
        } else {
            if ((getActivity() != null) && (isAdded())) {
                Toast.makeText(getContext(), getResources().getString(2131952204), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void handleDeleteConversation(DeleteConversation deleteConversation) {
        dialogsAdapter.deleteById(deleteConversation.getDialogId());
        rebuildDialogNames();
    }

    /**
     * Returns early before the first load. Each name is read from the first user of its dialog, so
     * every dialog must carry at least one user.
     */
    private void rebuildDialogNames() {
        if (dialogs == null) return;
        dialogNames.clear();
        for (int i = 0; i < dialogs.size(); i++) {
            dialogNames.add(((UserModel) dialogs.get(i).getUsers().get(0)).getName());
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Only called once setHasOptionsMenu(true) has run, which onResume does just for the home
        // host.
        inflater.inflate(2131689477, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558832, container, false);
        dialogNames = new ArrayList<>();
        if (getContext() != null) {
            // Backed directly by dialogNames, so later changes to that list reach the dropdown
            // after notifyDataSetChanged.
            searchAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, dialogNames);
        }
        dialogsList = view.findViewById(R.id.dialogsList);
        Class holderClass = DialogViewHolder.class;
        // Every avatar the dialogs adapter binds goes through loadAvatar.
        ImageLoader imageLoader = this::loadAvatar;
        dialogsAdapter = new DialogsListAdapter<>(2131558851, holderClass, imageLoader);
        dialogsAdapter.setOnDialogClickListener(this);
        dialogsAdapter.setOnDialogLongClickListener(this);
        emptyView = view.findViewById(R.id.empty);
        return view;
    }

    @Subscribe
    public void onMessageEvent(FriendsStatus friendsStatus) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> handleFriendsStatus(friendsStatus));
    }

    /**
     * Maps the picked name back to its dialog through its index in dialogNames, which works
     * because both lists share one order. indexOf returns the first match, so when two dialogs
     * share a name the earlier one opens. The keyboard is hidden and the toolbar reset before
     * navigating.
     */
    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = (String) parent.getItemAtPosition(position);
        KeyboardUtils.hideKeyboard(getActivity());
        HomeActivity.getInstance().resetToolbar();
        openChat(UserModel.toJson((UserModel) dialogs.get(dialogNames.indexOf(selectedItem)).getUsers().get(0)), dialogs.get(dialogNames.indexOf(selectedItem)).isOnline());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search box is rewired each time the item is selected. The method returns true for
        // every item, so all menu selections count as handled here.
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setBackgroundColor(getResources().getColor(2131099804));
            searchText.setTextColor(Color.WHITE);
            searchText.setDropDownBackgroundResource(android.R.color.holo_blue_light);
            searchText.setAdapter(searchAdapter);
            searchText.setOnItemClickListener((parent, view, position, id) -> onSearchItemClick(parent, view, position, id));
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The toolbar is reset whenever the search text loses focus.
                    if (!searchText.isFocused()) {
                        HomeActivity.getInstance().resetToolbar();
                    }
                }
            });
            // Both callbacks return false, so SearchView keeps its default handling; the dropdown
            // filtering comes from the auto-complete adapter set above.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public void onPause() {
        // Cleared so that presence from before the pause is not applied to the dialogs loaded on
        // the next resume; friend updates are paused as well.
        friendsStatus = null;
        ConnectXmpp.pauseFriendsUpdates(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            Bundle data = getArguments();

            // The host is read again on every resume. Without the argument, containerId and
            // sourceActivity keep their earlier values.
            if ((data != null) && (data.getString("activity") != null)) {
                sourceActivity = data.getString("activity");
                if (sourceActivity.equals("ACTIVITY_HOME")) {
                    HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(2131952055));
                    setHasOptionsMenu(true);
                    containerId = R.id.main_content;
                } else {
                    containerId = R.id.fragment_container;
                    setHasOptionsMenu(false);
                }
            }

            // The dialogs are reloaded from the database on every resume, including a return from
            // a chat.
            loadDialogsAsync();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Pending requests that carry the report tag are cancelled before the fragment stops
        // listening for events.
        RequestManager.getInstance(getContext()).cancelRequest(ReportRequest.getDefaultTag());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the empty view when there are no dialogs; hiding it is left to handleDialogUpdate. It
     * then attaches the adapter, requests an XMPP connection and refreshes the dropdown.
     */
    private void refreshDialogs() {
        if ((dialogs == null) || dialogs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        dialogsList.setAdapter(dialogsAdapter);
        checkXmppConnection();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on a worker thread so the database read stays off the UI thread. The result is posted
     * back only while a context and activity exist, and any error is logged rather than rethrown.
     */
    private void loadDialogs() {
        try {
            ChatDatabaseHelper dialogRepository = new ChatDatabaseHelper(getContext());
            ArrayList<DialogModel> loaded = dialogRepository.getDialogs();

            if ((getContext() != null) && (getActivity() != null)) {
                getActivity().runOnUiThread(() -> showDialogs(loaded));
            }
        } catch (Throwable err) {
            AppLog.info("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", err.getMessage());
        }
    }

    /**
     * Runs on the UI thread. The list is sorted by last message date, and a presence snapshot that
     * arrived before the load is applied now.
     */
    private void showDialogs(ArrayList<DialogModel> loaded) {
        try {
            dialogs = loaded;
            dialogsAdapter.setItems(dialogs);
            dialogsAdapter.sortByLastMessageDate();

            // Rebuilt in the same order as dialogs to keep index i pointing at the same dialog.
            // Each name comes from element 0 of getUsers(), cast to UserModel.
            rebuildDialogNames();
            if (friendsStatus != null) updateOnlineStatus(friendsStatus.getStatusList());

            refreshDialogs();
        } catch (Throwable err) {
            AppLog.info("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", err.getMessage());
        }
    }

    @Subscribe
    public void onMessageEvent(UpdateDialog updateDialog) {
        if(getActivity() != null) {
            ChatDatabaseHelper dialogRepository = new ChatDatabaseHelper(getContext());
            DialogModel dialogModel = dialogRepository.buildDialog(updateDialog.getDialogId());
            getActivity().runOnUiThread(() -> handleDialogUpdate(dialogModel));
        }
    }

    /**
     * Stores the snapshot for later loads, and applies it at once only when dialogs already exist.
     */
    private void handleFriendsStatus(FriendsStatus friendsStatus) {
        this.friendsStatus = friendsStatus;
        if (dialogs != null) updateOnlineStatus(friendsStatus.getStatusList());
    }

    private void loadDialogsAsync() {
        // Each call starts a new plain thread, so each resume starts its own load.
        new Thread(this::loadDialogs).start();
    }

    private void checkXmppConnection() {
        // A connection is requested first; the offline toast only tells the user, and the request
        // is made either way.
        ConnectXmpp.connect(getContext());

        if ((getContext() != null) && (!NetworkUtils.isOnline(getContext())) && ((getActivity() != null) && (isAdded()))) {
            Toast.makeText(getContext(), getResources().getString(2131952278), Toast.LENGTH_LONG).show();
        }
    }

    private void retryConnection() {
        checkXmppConnection();
    }

    @Override
    public void onDialogClick(DialogModel dialogModel) {
        openChat(UserModel.toJson((UserModel) dialogModel.getUsers().get(0)), dialogModel.isOnline());
    }

    /**
     * Packs the friend JSON, the online flag and the host tag for ChatFragment. The transaction
     * runs only once a container and host are known, and it is added to the back stack under this
     * class's simple name so Back returns to the list.
     */
    private void openChat(String friend, boolean isOnline) {
        Fragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("ATTR_FRIEND", friend);
        args.putBoolean("ATTR_FRIEND_STATUS", isOnline);
        args.putString("activity", sourceActivity);
        fragment.setArguments(args);

        if ((getActivity() != null) && (containerId != -1) && (sourceActivity != null)) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment)
                    .addToBackStack(getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onDialogLongClick(DialogModel dialogModel) {
        // A long press opens the options dialog for that conversation.
        ChatDialogs.showDialogOptions(getActivity(), dialogModel, getActivity().getSupportFragmentManager());
    }

    @Subscribe
    public void onMessageEvent(ConnectionEvent connectionEvent) {
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> handleConnectionEvent(connectionEvent));
    }

    @Subscribe
    public void onMessageEvent(BlockEvent blockEvent) {
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> handleBlockEvent(blockEvent));
    }

    @Subscribe
    public void onMessageEvent(DeleteConversation deleteConversation) {
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> handleDeleteConversation(deleteConversation));
    }

    @Subscribe
    public void onMessageEvent(MuteConversation muteConversation) {
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> handleMuteConversation(muteConversation));
    }

    /**
     * For each dialog, the status list is scanned for the first entry whose user id equals the
     * dialog's first user id, and the scan stops at that match. Dialogs with no matching entry
     * keep their previous flag. Example: dialogs with users A and B and statuses [B online] leave
     * A unchanged and mark B online. One adapter-wide refresh follows.
     */
    private void updateOnlineStatus(List<FriendOnlineStatus> friendOnlineStatusList) {
        for (int i = 0; i < dialogs.size(); i++) {
            for (int j = 0; j < friendOnlineStatusList.size(); j++) {

                if(dialogs.get(i) != null && dialogs.get(i).getUsers() != null && dialogs.get(i).getUsers().get(0) != null &&
                        dialogs.get(i).getUsers().get(0).getId() != null && dialogs.get(i).getUsers().get(0).getId().equals(friendOnlineStatusList.get(j).getUserId())) {
                    dialogs.get(i).setOnline(friendOnlineStatusList.get(j).isOnline());
                    break;
                }
            }
        }

        dialogsAdapter.notifyDataSetChanged();
    }

    private void handleMuteConversation(MuteConversation muteConversation) {
        // The mute state is delegated to the adapter by dialog id.
        dialogsAdapter.muteById(muteConversation.getDialogId());
    }

    /**
     * upsertItem inserts or replaces by id. After re-sorting and rebuilding the names, presence is
     * applied again because the model rebuilt from the database carries its own flag. An update
     * also means the list is no longer empty.
     */
    private void handleDialogUpdate(DialogModel dialogModel) {
        try {
            dialogsAdapter.upsertItem(dialogModel);
            dialogsAdapter.sortByLastMessageDate();
            rebuildDialogNames();
            if(friendsStatus != null) updateOnlineStatus(friendsStatus.getStatusList());

            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception err) {
            AppLog.info("xmpp: ChatFriendsFragment: setupDialogsList: error = %s", err.getMessage());
        }
    }

    /**
     * Nothing loads without an activity or URL. The placeholder is a locally stored image whose
     * name comes from the URL, with a default icon. Because the signature is the current time,
     * each request gets a new cache key and the avatar is fetched again on every bind. Both
     * listener methods return false, so Glide's default handling of the result applies.
     */
    private void loadAvatar(ImageView imageView, String url, Object payload) {
        if (getActivity() != null) {
            if (url != null) {
                final String userId = FileNameUtils.fromUrl(url);
                AppLog.info("xmpp: userId = %s", userId);

                if(AppHelper.isActivityAlive(getActivity()))
                    Glide.with(getActivity())
                            .load(url)
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                            .placeholder(ImageUtils.loadDrawable(getContext(), userId, "jpg", R.drawable.ic_account_default))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
            }
        }
    }
}
