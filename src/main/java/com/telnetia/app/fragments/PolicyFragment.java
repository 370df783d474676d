/*
 * Serves as an intro slide that blocks moving forward until the terms checkbox is ticked, and
 * records acceptance in PrefsStore when it is. The privacy-policy and terms-of-use links open in a
 * URL dialog. Each link is hidden when the server settings hold no URL for it.
 */
package com.telnetia.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.telnetia.app.R;

import app.util.StringUtils;

import app.dialogs.DialogLauncher;

import app.util.PrefsStore;

public class PolicyFragment extends Fragment implements ISlidePolicy {

    private CheckBox termsCheckBox;

    @Override
    public boolean isPolicyRespected() {
        if (termsCheckBox.isChecked()) {
            PrefsStore.setTosAccepted(getContext());
        }
        return termsCheckBox.isChecked();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getContext(), getResources().getString(2131952262), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558846, container, false);
        termsCheckBox = view.findViewById(R.id.termsCheckBox);
        // Each URL is read from settings again at click time, so a value changed after creation is
        // still the one opened.
        if (StringUtils.isEmpty(PrefsStore.getSettings(getContext()).getServerSettingsModel().getPrivacyPolicyUrl())) {
            view.findViewById(R.id.privacyPolicy).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        DialogLauncher.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getServerSettingsModel().getPrivacyPolicyUrl(), getActivity().getSupportFragmentManager());
                    }
                }
            });
        }
        if (StringUtils.isEmpty(PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl())) {
            view.findViewById(R.id.termsOfUse).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.termsOfUse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        DialogLauncher.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getServerSettingsModel().getLegalUrl(), getActivity().getSupportFragmentManager());
                    }
                }
            });
        }

        // Initial focus goes to the checkbox.
        termsCheckBox.requestFocus();

        return view;
    }

}
