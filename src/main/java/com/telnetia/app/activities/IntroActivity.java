/*
 * Runs an AppIntro2 onboarding flow. It has a policy slide, shown only while the terms are not yet
 * accepted, followed by an activation slide that is always added. The skip button is disabled, the
 * done button is hidden after every slide change, and back presses are ignored. Leaving the flow
 * is therefore up to what the slides themselves do. The window styling is reapplied on every
 * configuration change.
 */
package com.telnetia.app.activities;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.telnetia.app.R;
import com.telnetia.app.fragments.ActivateFragment;
import com.telnetia.app.fragments.PolicyFragment;

import app.util.PrefsStore;
import app.util.WindowHelper;

public class IntroActivity extends AppIntro2 {

    /**
     * White status bar and transparent navigation bar on API 21 and above. WindowHelper receives
     * the current orientation, which is why this is run again on configuration changes.
     */
    public void configureWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        WindowHelper.setupStatusBar(getApplicationContext(), window, getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied so the status bar setup matches the new orientation.
        configureWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setZoomAnimation();

        // Users who have already accepted the terms see only the activation slide.
        if(!PrefsStore.isTosAccepted(getApplicationContext())){
            addSlide(new PolicyFragment());
        }
        addSlide(new ActivateFragment());
        showSkipButton(false);

        getSupportFragmentManager();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Reached only through AppIntro's skip handling; the skip button itself is hidden in
        // onCreate.
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // Runs after every slide change, the last slide included, so the built-in done button
        // never stays visible.
        doneButton.setVisibility(View.GONE);
    }

    /**
     * The empty body swallows back presses, so back never closes the intro.
     */
    @Override
    public void onBackPressed() {
    }
}
