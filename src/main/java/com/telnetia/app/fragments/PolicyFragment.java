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

import validation.ValidationUtils;

import app.dialogs.DialogLauncher;

import app.settings.PrefsHelper;

public class PolicyFragment extends Fragment implements ISlidePolicy {

    private CheckBox termsCheckBox;

    @Override
    public boolean isPolicyRespected() {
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
        if (ValidationUtils.isEmpty(PrefsHelper.getSettings(getContext()).getAppSettings().getPrivacyPolicyUrl())) {
            view.findViewById(R.id.privacyPolicy).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        DialogLauncher.showWebPage(getContext(), PrefsHelper.getSettings(getContext()).getAppSettings().getPrivacyPolicyUrl(), getActivity().getSupportFragmentManager());
                    }
                }
            });
        }
        if (ValidationUtils.isEmpty(PrefsHelper.getSettings(getContext()).getAppSettings().getTermsOfUseUrl())) {
            view.findViewById(R.id.termsOfUse).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.termsOfUse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        DialogLauncher.showWebPage(getContext(), PrefsHelper.getSettings(getContext()).getAppSettings().getTermsOfUseUrl(), getActivity().getSupportFragmentManager());
                    }
                }
            });
        }

        termsCheckBox.requestFocus();

        return view;
    }

}
