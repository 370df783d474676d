/*
 * Stand-in for AppIntro's AppIntro2 (the served AppIntro is built on the old support library), on
 * androidx: the slides are shown one at a time above a bar with Skip, Next and Done. Next asks an
 * ISlidePolicy slide first; Done shows on the last slide.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private int current = -1;
    private boolean zoom;
    private FrameLayout pager;
    protected View skipButton;
    protected View nextButton;
    protected View doneButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // This is a plain FrameLayout, so slides change only through the buttons and never by
        // swiping, unlike the library's ViewPager.
        pager = new FrameLayout(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        bar.setBackgroundColor(Color.DKGRAY);
        skipButton = button(bar, "SKIP", v -> onSkipPressed(currentSlide()));
        nextButton = button(bar, "NEXT", v -> next());
        doneButton = button(bar, "DONE", v -> onDonePressed(currentSlide()));
        root.addView(bar);
        setContentView(root);
    }

    private View button(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    private Fragment currentSlide() {
        return current < 0 ? null : slides.get(current);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (current < 0) {
            show(0);
        }
        updateButtons();
    }

    private void show(int index) {
        Fragment old = currentSlide();
        current = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (zoom) {
            // Zoom here is only a fade between fragments; AppIntro applies a zoom page transformer
            // to its ViewPager instead.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(pager.getId(), slides.get(index)).commitNow();
        updateButtons();
        if (old != null) {
            onSlideChanged(old, slides.get(index));
        }
    }

    private void next() {
        Fragment slide = currentSlide();
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
        } else if (current + 1 < slides.size()) {
            show(current + 1);
        }
    }

    private void updateButtons() {
        boolean last = current == slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setZoomAnimation() {
        zoom = true;
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
