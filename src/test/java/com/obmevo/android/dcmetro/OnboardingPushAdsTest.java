/*
 * Robolectric tests that drive MainActivity through the first-launch tour, the what's-new screen
 * and the terms slide's location and data-sharing questions. They also check that a push data
 * message becomes a notification, that a new settings record becomes a messaging topic, and that
 * the ad-free purchase controls the app-open ad. relaunch finishes the shared task and builds a
 * fresh MainActivity, so launch-time checks run again against whatever the default preferences
 * hold at that moment.
 */
package com.obmevo.android.dcmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.anjlab.android.iab.v3.OwnedProducts;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.obmevo.android.dcmetro.appsettings.AppSettingsFacade;
import com.obmevo.android.dcmetro.onboarding.OnboardingFull;
import com.obmevo.android.dcmetro.onboarding.OnboardingWhatsNew;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The tour and the what's-new slide, the terms slide's questions, push messages, the settings topic, the ad-free
 * purchase and the app-open ad.
 */
public class OnboardingPushAdsTest extends AppTest {

    /**
     * Empties the owned products after every test, so a purchase made in one test does not reach
     * the next.
     */
    @After
    public void forgetPurchases() {
        OwnedProducts.clear();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The person closes the app (every activity finishes) and opens it again. */
    private void relaunch() {
        // The old task is finished before the new activity is set up, so only the new MainActivity
        // decides what to show at launch.
        task.finish();
        task = new Host.Task(Robolectric.buildActivity(MainActivity.class).setup());
        Host.settle(500);
        task.update();
    }

    private void firstLaunch() {
        // Clearing every key and committing synchronously makes the relaunch look like the first
        // start, so the full tour appears.
        prefs().edit().clear().commit();
        relaunch();
    }

    @Test
    public void tourOnFirstLaunchOnlyAndWhatsNewOnceForWhoHadTheTourBefore() {
        firstLaunch();
        assertSame(OnboardingFull.class, task.current().getClass());
        assertTrue(screen().contains("Terms of Use"));
        // Six taps of Next, slide 1 to 6, move from the first slide to the seventh and last, the
        // one with Done.
        for (int slide = 1; slide < 7; slide++) {
            tap("Next");
        }
        assertTrue(screen().contains("Save the stops and stations you use most"));
        tap("Done");
        assertSame(MainActivity.class, task.current().getClass());

        relaunch();
        assertSame(MainActivity.class, task.current().getClass());

        // Only the what's-new key is removed, so this is someone who finished the tour before:
        // they see OnboardingWhatsNew once, and the following relaunch goes straight to
        // MainActivity.
        prefs().edit().remove("whats_new_seen_version_code").commit();
        relaunch();
        assertSame(OnboardingWhatsNew.class, task.current().getClass());
        assertTrue(screen().contains("What's New? System Map"));
        relaunch();
        assertSame(MainActivity.class, task.current().getClass());
    }

    @Test
    public void termsSlideSavesTheLocationAndDataSharingAnswers() {
        firstLaunch();
        tap("onboarding_allow_location_button");
        // Refusing keeps the person on the terms slide: the data-sharing question is never asked,
        // and its key stays absent.
        Host.answerPermissionRequest(task.current(), false);
        assertFalse(screen().contains("Help Support Development"));
        assertFalse(prefs().contains("DATA_SHARING_PERMISSION"));

        tap("onboarding_allow_location_button");
        Host.answerPermissionRequest(task.current(), true);
        assertEquals(PackageManager.PERMISSION_GRANTED, context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        tap("Don't Allow");
        // The default is the opposite of the expected answer, so a missing key fails: true here,
        // false at the later Allow.
        assertFalse(prefs().getBoolean("DATA_SHARING_PERMISSION", true));
        assertTrue(prefs().getLong("DATA_SHARING_PERMISSION_LAST_REQUEST_DATETIME", 0) > 0);

        // a stored "no" is asked again; the permission is held now, so the answer comes at once
        tap("onboarding_allow_location_button");
        tap("Allow");
        assertTrue(prefs().getBoolean("DATA_SHARING_PERMISSION", false));
    }

    @Test
    public void dataMessagePostsANotificationThatOpensMain() throws Exception {
        // Title and body travel as data under messageTitleKey and messageBodyKey; running the
        // started services lets the messaging service post exactly one notification.
        FirebaseMessaging.deliver(context, new RemoteMessage.Builder("/topics/alerts")
                .addData("messageTitleKey", "Red Line").addData("messageBodyKey", "Single tracking at Metro Center").build());
        Host.runStartedServices((Application) context);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The title is the line name followed by four spaces and then more text, while the body is
        // kept word for word.
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Red Line    "));
        assertEquals("Single tracking at Metro Center", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newSettingsRecordSubscribesItsIdAsTopic() {
        AppSettingsFacade.setUserSettings(context);
        Host.settle(1500);
        // null would mean no record was made, and PENDING that the id never arrived; the real id,
        // not the user's uid, must be a subscribed topic.
        String settingsId = prefs().getString("app_settings_api_id", null);
        assertNotNull(settingsId);
        assertNotEquals("PENDING", settingsId);
        List<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains(settingsId));
        assertFalse(topics.contains(FirebaseAuth.getInstance().getCurrentUser().getUid()));
    }

    @Test
    public void unpaidRemoveAdsKeepsTheAdsAndTheAppOpenAdShowsOnReturn() {
        assertFalse(screen().contains("Advertisement"));
        drawer("Remove Ads");
        // With nothing owned, the purchase fails with a Billing Error toast, and the stored flag
        // must be false, since the check's default is true.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Billing Error"));
        assertFalse(prefs().getBoolean("AD_FREE_PURCHASED", true));

        // No ad shows on the first open; leaving the app and coming back shows the app-open ad.
        task.leaveAndReturn();
        assertTrue(screen().contains("Advertisement"));
    }

    @Test
    public void paidStoresTheFlagAndNoAppOpenAdShows() {
        // The product is owned before launch, so the relaunch itself stores the flag, and
        // returning shows no ad.
        OwnedProducts.own(context.getString(R.string.sku_ad_free_upgrade));
        relaunch();
        assertTrue(prefs().getBoolean("AD_FREE_PURCHASED", false));

        task.leaveAndReturn();
        assertFalse(screen().contains("Advertisement"));
    }
}
