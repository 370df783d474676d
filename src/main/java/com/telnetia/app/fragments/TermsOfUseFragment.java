/*
 * An onboarding slide whose checkbox decides whether the intro can move past it, as the AppIntro
 * slide policy asks. Privacy-policy and legal links appear only when their stored URLs are not
 * blank, and clicking one opens that URL in a dialog.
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

import app.chat.prefs.ChatUtils;
import app.dialogs2.PromoDialogs;
import app.util.PrefsStore;

public class TermsOfUseFragment extends Fragment implements ISlidePolicy {
    private CheckBox termsCheckBox;

    public TermsOfUseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_term_of_use, container, false);
        // termsCheckBox is assigned only here, so isPolicyRespected works only after the view has
        // been created.
        termsCheckBox = rootView.findViewById(R.id.checkBox);

        if (ChatUtils.isBlank(PrefsStore.getSettings(getContext()).getLinks().getPrivacyPolicyUrl())) {
            rootView.findViewById(R.id.textview_privacy_policy).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.textview_privacy_policy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is null once the fragment is detached, and the click then does
                    // nothing.
                    if (getActivity() != null) {
                        // The URL is read again from settings at click time, so the dialog gets
                        // the value stored at that moment, not at inflation.
                        PromoDialogs.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getLinks().getPrivacyPolicyUrl(), getActivity().getSupportFragmentManager());
                    }

                }
            });
        }

        if (ChatUtils.isBlank(PrefsStore.getSettings(getContext()).getLinks().getLegalUrl())) {
            rootView.findViewById(R.id.textview_legal).setVisibility(View.GONE);
        } else {

            rootView.findViewById(R.id.textview_legal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        PromoDialogs.showUrlDialog(getContext(), PrefsStore.getSettings(getContext()).getLinks().getLegalUrl(), getActivity().getSupportFragmentManager());
                    }
                }
            });
        }

        termsCheckBox.requestFocus();
        return rootView;
    }

    @Override
    public boolean isPolicyRespected() {
        // While the box is unchecked this returns false, the slide blocks moving forward, and the
        // toast below is shown instead.
        return termsCheckBox.isChecked();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getContext(), getResources().getString(R.string.message_intro_slide3_error), Toast.LENGTH_LONG).show();
    }
}
