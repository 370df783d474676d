/*
 * Shows a fixed list of four entries titled "2" to "5" and opens multiplayer mode for the number
 * tapped. When the view is built, it shows an interstitial ad, fills the list and sets the layout
 * orientation from the stored app orientation. Later orientation changes go through
 * onConfigurationChanged, which swaps the layout manager: vertical in portrait, horizontal
 * otherwise. On resume it sets the toolbar subtitle and hides the keyboard.
 */
package com.telnetia.app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AppGridAdapter;

import app.ads.AdManager;

import app.util.KeyboardUtils;
import app.util.NavigationHelper;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.data.AppModel;

import java.util.ArrayList;

public class MultiplayerFragment extends Fragment {
    private RecyclerView recyclerView;

    public MultiplayerFragment() {
    }


    // ----------------------------------------------------------------------------------------
    // basic
    // ----------------------------------------------------------------------------------------


    private void launchGame(AppModel appModel) {

        // The title is parsed back into an int, so this relies on onCreateView building every
        // title from an integer; a non-numeric title would throw NumberFormatException here.
        NavigationHelper.openMultiPlayer(getActivity(), Integer.parseInt(appModel.getTitle()));

    }

    /**
     * Only portrait gets a vertical list; landscape or any other orientation value falls to the
     * horizontal branch.
     */
    private void setLayoutOrientation(int orientation) {

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

    }

    // ----------------------------------------------------------------------------------------
    // overrides
    // ----------------------------------------------------------------------------------------


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only while the fragment is attached, since the new layout manager needs a context.
        if (getContext() != null) {
            setLayoutOrientation(newConfig.orientation);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_multy_player, container, false);


        if (getActivity() != null) {
            AdManager.showInterstitial(getActivity());

            // The loop runs for i = 2, 3, 4 and 5, so the list always holds exactly four entries
            // with no image.
            ArrayList<AppModel> multiPlayerApps = new ArrayList<>();
            for (int i = 2; i <= 5; i++) {
                multiPlayerApps.add(new AppModel(Integer.toString(i), null));
            }
            // Each tap passes its AppModel to launchGame, which turns the title into the player
            // count.
            AppGridAdapter adapter = new AppGridAdapter(getActivity(), multiPlayerApps, (item) -> {
                launchGame(item);
            });
            recyclerView = root.findViewById(R.id.recycle_view);
            // The initial orientation comes from the app-wide MyApplication.orientation, not from
            // this fragment's configuration.
            setLayoutOrientation(MyApplication.orientation);
            recyclerView.setAdapter(adapter);
        }
        return root;

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null) {
            // Sets the toolbar subtitle on every resume, so it is restored after returning from
            // another screen.
            HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(R.string.multiplayer));

            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

}
