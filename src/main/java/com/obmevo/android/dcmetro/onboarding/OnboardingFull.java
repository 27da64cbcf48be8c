/*
 * Runs the full onboarding walkthrough as an AppIntro activity. It shows a slide for the user
 * agreement and location permission, then six feature slides built by AppIntroFragment. The last
 * feature slide uses the accent colour, and the others share the onboarding background. Skip is
 * turned off, so the user reaches the end by paging through to Done. A "full_tutorial_seen" flag
 * is stored in the default SharedPreferences.
 */
package com.obmevo.android.dcmetro.onboarding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.obmevo.android.dcmetro.R;
import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;

public class OnboardingFull extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show Location Permission slide first
        setSkipButtonEnabled(false);
        // The slide is added first, so the permission prompt comes before the feature slides. The
        // layout argument does not change what the fragment inflates.
        UserTandC permissionSlide = UserTandC.newInstance(R.layout.user_agreement_slide);
        addSlide(permissionSlide);

        AppIntroFragment busIntro = AppIntroFragment.newInstance(getString(R.string.onboarding_bus_routes_title), getString(R.string.onboarding_busroutes_desc), R.drawable.onboarding_bus_agencies_1, getResources().getColor(R.color.onboardingbackground));
        addSlide(busIntro);

        AppIntroFragment trainIntro = AppIntroFragment.newInstance(getString(R.string.onboarding_metrorail_title), getString(R.string.onboarding_metrorail_desc), R.drawable.onboarding_train_track_live_1, getResources().getColor(R.color.onboardingbackground));
        addSlide(trainIntro);

        AppIntroFragment systemMapIntro = AppIntroFragment.newInstance(getString(R.string.onboarding_metromap_title), getString(R.string.onboarding_metromap_desc), R.drawable.onboarding_metromap_1, getResources().getColor(R.color.onboardingbackground));
        addSlide(systemMapIntro);

        AppIntroFragment tripPlannerIntro = AppIntroFragment.newInstance(getString(R.string.onboarding_title_trip_planner), getString(R.string.onboarding_trip_planner_desc_2), R.drawable.onboarding_tripplanner_1, getResources().getColor(R.color.onboardingbackground));
        addSlide(tripPlannerIntro);

        AppIntroFragment nearbyIntro = AppIntroFragment.newInstance(getString(R.string.onboarding_nearby_title), getString(R.string.onboarding_nearby_desc), R.drawable.onboarding_nearby_1, getResources().getColor(R.color.onboardingbackground));
        addSlide(nearbyIntro);

        // This slide differs from the others only in taking its background from the accent colour.
        AppIntroFragment favoritesIntro = AppIntroFragment.newInstance(getString(R.string.onboarding_intuitive_title), getString(R.string.onboarding_intuitive_desc), R.drawable.onboarding_stop_actions, getResources().getColor(R.color.accent));
        addSlide(favoritesIntro);

        // We have now seen full tutorial :)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("full_tutorial_seen", true).apply();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment){
        // The superclass handler runs first, and then finish() closes the walkthrough. The skip
        // button is disabled in onCreate, so this path is normally not reached.
        super.onSkipPressed(currentFragment);
        // Handle skip action
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment){
        // Done closes the activity, and the user returns to whatever started it.
        super.onDonePressed(currentFragment);
        // Handle done action
        finish();
    }
}
