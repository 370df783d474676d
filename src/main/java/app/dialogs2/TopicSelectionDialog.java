/*
 * Lets the user pick a topic from a searchable four-column grid. The "type" argument gives a
 * category key, and "KEY_DATA" gives a JSON list parsed by TopicModel.parseList; both go to
 * TopicAdapter along with onTopicSelected. A pick saves the topic under that type through
 * PrefsStore, posts UpdateSelectedLiveTopic on the default EventBus, hides the keyboard and closes
 * the sheet. Typed and submitted queries both run through the adapter's topic filter, and the
 * search close button dismisses the whole sheet.
 */
package app.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;
import com.telnetia.app.models.data.TopicModel;
import com.telnetia.app.models.event.UpdateSelectedLiveTopic;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.adapters.TopicAdapter;

import app.util.KeyboardUtils;
import app.util.PrefsStore;

public class TopicSelectionDialog extends BottomSheetDialogFragment {

    /**
     * Category key taken from "type"; it is also the key under which the chosen topic is saved.
     */
    private String type;
    /**
     * Parsed only when "type" is present; otherwise it stays null and is passed to the adapter as
     * it is.
     */
    private ArrayList<TopicModel> topics;

    /**
     * The topic is saved before the event is posted, so storage already holds the new choice when
     * the event goes out.
     */
    private void onTopicSelected(TopicModel topic) {
        if (getContext() != null && getActivity() != null) {
            PrefsStore.saveTopic(getContext(), type, topic);
            EventBus.getDefault().post(new UpdateSelectedLiveTopic());
            KeyboardUtils.hideKeyboard(getActivity());
            dismiss();
        }
    }

    /**
     * Once shown, the sheet skips the collapsed state and opens fully expanded.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_gridview_with_header, container, false);

        if (getContext() != null && getActivity() != null) {
            final Bundle arguments = getArguments();
            // "KEY_DATA" is read only inside the type check, so a list sent without a type is
            // ignored.
            if (arguments != null && arguments.getString("type") != null) {
                type = arguments.getString("type");
                topics = TopicModel.parseList(arguments.getString("KEY_DATA"));
            }

            final TopicAdapter adapter = new TopicAdapter(
                    getActivity(),
                    topics,
                    this::onTopicSelected,
                    type
            );

            // SearchView
            final SearchView searchView = (SearchView) root.findViewById(R.id.searchView);
            // Reaches the SearchView's inner text field by its search_src_text id to give it the
            // toolbar background color and white text.
            AutoCompleteTextView searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
            searchAutoComplete.setTextColor(Color.WHITE);
            // setIconified(false) opens the search field at once, and clearFocus right after keeps
            // the field from taking focus as the sheet appears.
            searchView.setIconified(false);
            searchView.clearFocus();

            // Both callbacks filter the same way; submit returns true to mark the query as
            // handled, while change returns false so the SearchView keeps its default action.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.getTopicFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    adapter.getTopicFilter().filter(query);
                    return false;
                }
            });

            // SearchView - Close button
            searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button closes the whole sheet instead of just clearing the query;
                    // dismiss runs before the keyboard is hidden.
                    if (getContext() != null && getActivity() != null) {
                        dismiss();
                        KeyboardUtils.hideKeyboard(getActivity());
                    }
                }
            });

            // Recycler view
            final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycleview);
            // Topics are laid out four per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerView.setAdapter(adapter);
        }

        return root;
    }

    /**
     * Nothing beyond the superclass dismissal.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    /**
     * Receives the created dialog and sets on it its own inflation of the header grid layout, then
     * recolors the parent the framework wraps it in.
     */
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Pass null as the root view here, since the BottomSheetDialog doesn't have a root ViewGroup
        final View root = View.inflate(getContext(), R.layout.dialog_gridview_with_header, null);
        dialog.setContentView(root);
        //Just for keeping background color of whole dialog as TRANSPARENT
        ((View) root.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

}
