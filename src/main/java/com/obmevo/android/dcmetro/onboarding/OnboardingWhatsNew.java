/*
 * Shows a one-slide AppIntro announcing a new feature, then closes itself. The title is the
 * system-map string with a fixed "What's New?" line above it. Skip is disabled, so Done is the
 * only way out.
 */
package com.obmevo.android.dcmetro.onboarding;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obmevo.android.dcmetro.R;
import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;

public class OnboardingWhatsNew extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "\n" puts "What's New?" on its own line above the resource title.
        AppIntroFragment systemMapIntro = AppIntroFragment.newInstance("What's New?\n" + getString(R.string.onboarding_title_system_map), getString(R.string.onboarding_system_map_desc), R.drawable.onboarding_system_map, getResources().getColor(R.color.onboardingbackground));
        addSlide(systemMapIntro);

        setSkipButtonEnabled(false);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment){
        super.onSkipPressed(currentFragment);
        // Handle skip action
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment){
        // Done runs the library's own handling first and then finishes the activity.
        super.onDonePressed(currentFragment);
        // Handle done action
        finish();
    }
}
