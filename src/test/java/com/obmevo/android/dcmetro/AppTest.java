/*
 * Base for the app's UI tests. Before each test it marks the tutorial and the what's-new screen as
 * seen, so MainActivity opens straight on its content. It then starts the activity inside a
 * Host.Task and lets the main looper run. After each test every activity in the task is finished.
 * The helpers always act on the task's top activity, and a tap calls update afterwards so that an
 * activity the tap started becomes the current one.
 */
package com.obmevo.android.dcmetro;

import android.preference.PreferenceManager;
import android.view.View;

import com.elsarel.transitapis.WithStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Runs the app's MainActivity against the transit stand-in, as a person would use it after the tour.
 */
public abstract class AppTest extends WithStandIn {

    protected Host.Task task;

    @Before
    public void launch() throws Exception {
        // commit() writes synchronously, so both flags are saved before the activity below is
        // created and reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("full_tutorial_seen", true)
                .putInt("whats_new_seen_version_code", BuildConfig.onboardingForVersionCode).commit();
        task = new Host.Task(Robolectric.buildActivity(MainActivity.class).setup());
        Host.settle(500);
        // Picks up any activity the launch itself started, so current() is the screen a person
        // would see.
        task.update();
    }

    @After
    public void close() {
        task.finish();
    }

    protected MainActivity main() {
        return (MainActivity) task.current();
    }

    protected String screen() {
        return Host.screen(task.current());
    }

    protected View find(String textOrId) {
        return Host.find(task.current(), textOrId);
    }

    protected void tap(String textOrId) {
        Host.tap(find(textOrId));
        task.update();
    }

    /**
     * Opens the drawer without animation, waits for frames to lay it out, taps the item, then
     * waits for the chosen screen to load.
     */
    protected void drawer(String item) {
        ((androidx.drawerlayout.widget.DrawerLayout) main().findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        Host.settle(300);
        tap(item);
        Host.settle(1000);
    }
}
