// Stand-in for AppIntro 6's AppIntro (com.github.appintro, not served here): an activity that shows the added slides
// one at a time, with Skip, Next and Done buttons under them; Back goes to the previous slide. Its views are built in
// code.
package com.github.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    /** A fixed id, so that slides restored with the activity find their container again. */
    private static final int SLIDE_CONTAINER_ID = android.R.id.tabcontent;
    private static final String STATE_CURRENT_SLIDE = "appintro_current_slide";

    private final List<Fragment> slides = new ArrayList<>();
    private int currentSlide;
    private boolean skipButtonEnabled = true;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentSlide = savedInstanceState.getInt(STATE_CURRENT_SLIDE);
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(SLIDE_CONTAINER_ID);

        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipPressed(slides.get(currentSlide));
            }
        });
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSlide(currentSlide + 1);
            }
        });
        doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDonePressed(slides.get(currentSlide));
            }
        });

        LinearLayout buttonBar = new LinearLayout(this);
        buttonBar.setGravity(Gravity.CENTER_VERTICAL);
        buttonBar.addView(skipButton);
        buttonBar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        buttonBar.addView(nextButton);
        buttonBar.addView(doneButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_SLIDE, currentSlide);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (slides.size() - 1 == currentSlide) {
            showSlide(currentSlide);
        } else {
            updateButtons();
        }
    }

    public void setSkipButtonEnabled(boolean skipButtonEnabled) {
        this.skipButtonEnabled = skipButtonEnabled;
        updateButtons();
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    @Override
    public void onBackPressed() {
        if (currentSlide > 0) {
            showSlide(currentSlide - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Here slides change only through the Next button and Back, and each change replaces the
     * fragment in the container. AppIntro 6 holds its slides in a ViewPager, where the user can
     * also swipe between them.
     */
    private void showSlide(int index) {
        currentSlide = index;
        getSupportFragmentManager().beginTransaction().replace(SLIDE_CONTAINER_ID, slides.get(index)).commit();
        updateButtons();
    }

    private void updateButtons() {
        if (skipButton == null) {
            return;
        }
        boolean last = currentSlide >= slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
