/*
 * Shows four fixed entries titled "2" to "5". Tapping one opens the multi-player screen with that
 * number. The list runs vertically in portrait and horizontally otherwise; orientation is set at
 * creation from MyApplication.orientation and again on each configuration change.
 */
package com.telnetia.app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnetia.app.MyApplication;
import com.telnetia.app.R;
import com.telnetia.app.activities.HomeActivity;
import com.telnetia.app.models.data.AppModel;

import java.util.ArrayList;

import app.adapters.AppGridAdapter;

import app.ads.AdManager;
import app.util.KeyboardUtils;
import app.util.NavigationHelper;

public class AppListFragment extends Fragment {

    private RecyclerView appRecycler;

    /**
     * The title is parsed back to an int, so it must stay numeric: "3" opens the multi-player with
     * 3.
     */
    private void openApp(AppModel app) {
        NavigationHelper.openMultiPlayer(getActivity(), Integer.parseInt(app.getTitle()));
    }

    /**
     * Any orientation other than portrait, including undefined, gets a horizontal list.
     */
    private void setLayoutForOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            appRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }else {
            appRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) {
            return;
        }
        // A new layout manager replaces the old one, so rotating switches the list direction
        // without rebuilding the adapter.
        setLayoutForOrientation(newConfig.orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558839, container, false);
        if (getActivity() != null) {
            AdManager.setupInterstitial(getContext());
            ArrayList<AppModel> apps = new ArrayList<>();
            // Bounds are inclusive, giving exactly four entries: 2, 3, 4 and 5.
            for (int i=2; i<=5; i++) {
                apps.add(new AppModel(Integer.toString(i), null));
            }
            AppGridAdapter appsAdapter = new AppGridAdapter(getActivity(), apps, app -> openApp(app));
            appRecycler = view.findViewById(R.id.appRecycler);
            setLayoutForOrientation(MyApplication.orientation);
            appRecycler.setAdapter(appsAdapter);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // The toolbar subtitle is reset on each resume, since HomeActivity shares the toolbar
            // with other screens, and any open keyboard is hidden.
            HomeActivity.getInstance().setToolbarSubtitle(getContext().getResources().getString(2131952480));
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

}
