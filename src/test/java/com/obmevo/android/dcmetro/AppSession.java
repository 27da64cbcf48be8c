/*
 * Drives a live MainActivity from lines typed on standard input. run builds the activity and lets
 * it settle, then loops: it reads a line, dispatches it through run(String) to Host helpers and
 * prints the result. After each line it re-reads the current activity from the Host.Task and drops
 * the last typed field when the screen changes. It also prints and clears the latest toast and
 * echoes newly spoken text. The loop ends on quit or end of input, then finishes the task.
 */
package com.obmevo.android.dcmetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs MainActivity under Robolectric and takes typed commands on standard input (see HELP). Started by
 * AppLauncher; its name does not end in Test, so the test run leaves it out. The screen has a phone's density
 * (xxhdpi), which the system map's minimum dpi needs to reach its default scale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    /**
     * Printed at start and by help. quit is handled by the read loop, and help, though not listed
     * here, prints this text.
     */
    static final String HELP = String.join("\n",
            "show                      the screen as text: view id, then its text, top to bottom",
            "tap <text|id> [x y]       tap a view (at x y pixels from its top-left corner), or a link by its text",
            "longpress <text|id>       press and hold a view",
            "drag <text|id> <text|id>  drag the first view onto the place of the second",
            "scroll [text|id] down|up  scroll the list (or page) holding that view, or the first one on the screen",
            "type <text|id> <words>    type words into a field (replacing its text)",
            "enter                     press the keyboard's enter/search key in the last field typed into",
            "menu <title>              pick an options-menu item",
            "drawer [item]             open the navigation drawer, or pick one of its items",
            "back                      press back: it closes the dialog on top first",
            "location <lat> <lon>      the device's GPS reports this place",
            "permission allow|deny     answer the app's last permission request",
            "home                      leave the app for the home screen and come back to it",
            "push <title> | <body>     deliver a push data message to the app, as the push service would",
            "wait [seconds]            let the app settle (main looper and network), 2 s by default",
            "shot <file.png>           save a screenshot",
            "quit                      leave");

    /**
     * Follows the app's activities: update is called after each command, and current returns the
     * activity now shown.
     */
    private Host.Task task;
    private Activity activity;
    /**
     * Target of enter; set by type and cleared when the activity changes, because the field would
     * belong to the old screen.
     */
    private TextView lastTyped;
    /**
     * Last speech engine seen; spoken counts how many of its texts have already been printed, and
     * a new engine restarts it at 0.
     */
    private android.speech.tts.TextToSpeech speechEngine;
    private int spoken;

    @Test
    public void run() throws Exception {
        Host.deliverCallbacksOnMainThread();
        // the app leaves database cursors to the collector; their warnings would bury the screen
        dalvik.system.CloseGuard.setReporter((message, allocationSite) -> { });
        // the device's speech engine speaks US English
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        // setup takes the activity through its start lifecycle before Host.Task wraps it.
        task = new Host.Task(Robolectric.buildActivity(MainActivity.class).setup());
        // 1.5 s for first loads before the first screen is read.
        Host.settle(1500);
        task.update();
        activity = task.current();
        System.out.println("The app is running. Commands:\n" + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        // readLine returns null at end of input, which ends the loop just as quit does.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            try {
                // An empty line runs no command but still refreshes the task and reports toasts
                // and speech.
                if (!line.isEmpty()) {
                    System.out.print(run(line));
                }
                task.update();
                // Compared by reference, so a move to any other activity instance is reported.
                if (task.current() != activity) {
                    activity = task.current();
                    lastTyped = null;
                    System.out.println("now showing " + activity.getClass().getSimpleName());
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // Read once per line and then reset, so the same toast is not printed twice.
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) {
                System.out.println("toast: " + toast);
                ShadowToast.reset();
            }
            speak();
            System.out.print("> ");
            System.out.flush();
        }
        task.finish();
    }

    private String run(String line) throws Exception {
        // Splits off the command word, and rest keeps the remaining text with its inner spaces:
        // "type search K St" gives command type and rest "search K St".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "show":
                return Host.screen(activity);
            case "tap": {
                String[] at = rest.split("\\s+");
                // Exactly three words, the last two numeric, mean a tap at x y inside the view;
                // otherwise the whole rest names the view, spaces included.
                if (at.length == 3 && at[1].matches("\\d+") && at[2].matches("\\d+")) {
                    Host.tap(Host.find(activity, at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
                    return "";
                }
                View view = Host.find(activity, rest);
                // tapLink is tried first so that a link's text can be tapped; the view itself is
                // tapped only when no link matched.
                if (!Host.tapLink(view, rest)) {
                    Host.tap(view);
                }
                return "";
            }
            case "longpress":
                Host.longPress(Host.find(activity, rest));
                return "";
            case "drag": {
                // The first word names the dragged view and everything after it names the target.
                String[] ends = rest.split("\\s+", 2);
                Host.drag(Host.find(activity, ends[0]), Host.find(activity, ends[1]));
                return "";
            }
            case "scroll": {
                // The last space separates the direction. With no space, rest is only the
                // direction and no view is named. Any final word other than down scrolls up.
                int last = rest.lastIndexOf(' ');
                Host.scroll(last < 0 ? null : Host.find(activity, rest.substring(0, last)), Host.visibleViews(activity), rest.endsWith("down"));
                return "";
            }
            case "type": {
                // The first word names the field and everything after it is the text; with no text
                // the field is emptied.
                String[] parts = rest.split("\\s+", 2);
                View field = Host.find(activity, parts[0]);
                // Only an EditText accepts typing; any other view raises an error that the loop
                // prints.
                if (!(field instanceof EditText)) {
                    throw new IllegalArgumentException(parts[0] + " is not a text field");
                }
                lastTyped = (TextView) field;
                lastTyped.requestFocus();
                // Robolectric's activity reports the focused view only when told, as a device's does by itself
                shadowOf(activity).setCurrentFocus(lastTyped);
                lastTyped.setText(parts.length > 1 ? parts[1] : "");
                Host.settle(300);
                return "";
            }
            case "enter":
                if (lastTyped == null) {
                    throw new IllegalStateException("type into a field first");
                }
                // Sends the editor action and then an enter key press and release, so handlers of
                // either kind fire.
                lastTyped.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                lastTyped.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                lastTyped.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                Host.settle(1000);
                return "";
            case "menu":
                return menu(rest);
            case "drawer": {
                DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                // false opens the drawer without animation, so it is open at once.
                drawer.openDrawer(GravityCompat.START, false);
                Host.settle(300);
                // With an item name, the item is tapped and given 1.5 s to load the new screen.
                if (!rest.isEmpty()) {
                    Host.tap(Host.find(activity, rest));
                    Host.settle(1500);
                }
                return "";
            }
            case "back":
                Host.back(activity);
                return "";
            case "location": {
                String[] latLon = rest.split("\\s+");
                // Latitude first, then longitude; a missing or non-numeric value throws, and the
                // loop prints it.
                Host.reportLocation(activity, Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
                Host.settle(500);
                return "";
            }
            case "permission":
                // Any word other than allow denies.
                Host.answerPermissionRequest(activity, rest.equals("allow"));
                return "";
            case "home":
                task.leaveAndReturn();
                return "";
            case "push":
                return push(rest);
            case "wait":
                // Seconds may be fractional: "wait 0.5" settles for 500 ms, and no argument gives
                // 2000 ms.
                Host.settle((long) (1000 * (rest.isEmpty() ? 2 : Double.parseDouble(rest))));
                return "";
            case "shot":
                return shot(rest);
            case "help":
                return HELP + "\n";
            default:
                return "unknown command; type help\n";
        }
    }

    /**
     * The device's speech engine: it gets ready a moment after the app creates it, then says what the app asks.
     */
    private void speak() {
        // Robolectric keeps the last engine created; an instance different from the stored one
        // means the app made a new engine.
        android.speech.tts.TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null && engine != speechEngine) {
            speechEngine = engine;
            spoken = 0;
            // Reports success to the app's init listener, as a device engine does once ready.
            shadowOf(engine).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        }
        // Prints only texts added since the last call, advancing spoken past each one.
        for (; speechEngine != null && spoken < shadowOf(speechEngine).getSpokenTextList().size(); spoken++) {
            System.out.println("spoken: " + shadowOf(speechEngine).getSpokenTextList().get(spoken));
        }
    }

    private String menu(String title) {
        // When no options menu exists yet, one invalidate and a 100 ms settle give the activity a
        // chance to build it.
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            activity.invalidateOptionsMenu();
            Host.settle(100);
            menu = shadowOf(activity).getOptionsMenu();
        }
        StringBuilder titles = new StringBuilder();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles match ignoring case; hidden items are neither picked nor listed.
            if (item.isVisible() && String.valueOf(item.getTitle()).equalsIgnoreCase(title)) {
                // For an item with an action view, the activity handles it first; if it declines,
                // the action view is expanded before the click.
                if (item.getActionView() != null && !activity.onOptionsItemSelected(item)) {
                    item.expandActionView();
                }
                shadowOf(activity).clickMenuItem(item.getItemId());
                Host.settle(1000);
                return "";
            }
            if (item.isVisible()) {
                titles.append(' ').append('"').append(item.getTitle()).append('"');
            }
        }
        // Lists the visible titles, each in quotes, so one can be retyped.
        return "no such menu item; the menu has:" + titles + "\n";
    }

    private String push(String titleAndBody) throws Exception {
        // Title and body split at the first |; without a | the body is empty.
        String[] parts = titleAndBody.split("\\|", 2);
        // A data message for /topics/push, carrying the trimmed title and body under
        // messageTitleKey and messageBodyKey.
        FirebaseMessaging.deliver(activity.getApplication(), new RemoteMessage.Builder("/topics/push")
                .addData("messageTitleKey", parts[0].trim()).addData("messageBodyKey", parts.length > 1 ? parts[1].trim() : "").build());
        // Services that the message started are run, so their notifications are posted before they
        // are read.
        Host.runStartedServices(activity.getApplication());
        StringBuilder posted = new StringBuilder();
        // Lists every notification the manager holds, not only new ones, each with the short class
        // name of the activity its content intent opens.
        for (Notification notification : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            posted.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append(" (opens ")
                    .append(opens.getComponent().getShortClassName()).append(")\n");
        }
        return posted.toString();
    }

    private String shot(String file) throws Exception {
        // Draws the last of the windows that Host.windows returns for the activity.
        View root = Host.windows(activity).get(Host.windows(activity).size() - 1);
        // A bitmap the size of that root view; drawing the view into a Canvas over it renders real
        // pixels under the NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "saved " + file + "\n";
    }
}
