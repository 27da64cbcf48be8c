package com.obmevo.android.dcmetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, shared by the start command and the tests: the windows on
 * the screen, their visible texts, finding a view by its text or id, taps, and letting the app settle.
 */
public final class Host {

    private Host() {
    }

    /**
     * On a device Retrofit hands its callbacks to the main thread; it does so when the VM says it is Android's.
     */
    public static void deliverCallbacksOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * The activities on the screen, as Android's task keeps them: an activity the current one starts is created and
     * shown over it; when it finishes, its result goes back to the one below, which is shown again.
     */
    public static final class Task {
        private final java.util.ArrayDeque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();

        public Task(ActivityController<? extends Activity> first) {
            stack.push(first);
        }

        public Activity current() {
            return stack.peek().get();
        }

        /**
         * Follows what the app did since the last call: activities started, and the top one finished.
         */
        public void update() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Activity top = current();
                Intent started = shadowOf(top).peekNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
                    shadowOf(top).getNextStartedActivity();
                    stack.peek().pause();
                    ActivityController<? extends Activity> next;
                    try {
                        next = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    next.setup();
                    stack.push(next);
                    requestCodes.push(forResult != null ? forResult.requestCode : -1);
                    changed = true;
                } else if (top.isFinishing() && stack.size() > 1) {
                    ActivityController<? extends Activity> done = stack.pop();
                    int requestCode = requestCodes.pop();
                    done.pause().stop().destroy();
                    if (requestCode >= 0) {
                        shadowOf(current()).receiveResult(started(done), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                    stack.peek().resume();
                    changed = true;
                }
                settle(100);
            }
        }

        private final java.util.ArrayDeque<Integer> requestCodes = new java.util.ArrayDeque<>();

        private static Intent started(ActivityController<? extends Activity> controller) {
            return controller.getIntent();
        }

        public void finish() {
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
        }

        /**
         * The person leaves the app for the home screen and comes back: the activities are stopped, then started
         * again and the top one resumed.
         */
        public void leaveAndReturn() {
            stack.peek().pause();
            stack.forEach(ActivityController::stop);
            settle(100);
            stack.descendingIterator().forEachRemaining(ActivityController::restart);
            stack.peek().resume();
            settle(100);
        }
    }

    /**
     * Answers the permission request the activity made last, as the person would in the system's dialog.
     */
    public static void answerPermissionRequest(Activity activity, boolean allow) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("the app has asked for no permission");
        }
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // as Activity.dispatchRequestPermissionsResult does, so the activity may ask again
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle(300);
    }

    /**
     * The device's GPS reports this place; Android's location manager hands it on to whoever follows it.
     */
    public static LocationManager reportLocation(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        return manager;
    }

    /**
     * Runs the services the app was asked to start, as Android would: each is created and given its start command.
     */
    public static void runStartedServices(Application application) throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
        settle(100);
    }

    /**
     * Runs the main looper, waiting for network answers, for about the given time.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawFrame();
            SystemClock.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.graphics.Bitmap frame;

    /**
     * Draws the windows, as the screen does each frame; scrolling and sliding views (the drawer) move on draw.
     */
    @SuppressWarnings("unchecked")
    private static void drawFrame() {
        try {
            java.lang.reflect.Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()))) {
                // the whole window, as a screen draws it: a view outside the frame is not drawn, and does not move
                if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                    frame = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
                }
                root.draw(new android.graphics.Canvas(frame));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The root views of the windows shown, the activity's first and the topmost last.
     */
    @SuppressWarnings("unchecked")
    public static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        try {
            java.lang.reflect.Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : (List<View>) views.get(WindowManagerGlobal.getInstance())) {
                if (root.isShown()) {
                    roots.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    static void collect(View view, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The visible views of the topmost window, top to bottom.
     */
    public static List<View> visibleViews(Activity activity) {
        List<View> roots = windows(activity);
        List<View> views = new ArrayList<>();
        collect(roots.get(roots.size() - 1), views);
        views.sort(Comparator.comparingInt((View v) -> location(v)[1]).thenComparingInt(v -> location(v)[0]));
        return views;
    }

    public static int[] location(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy;
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The screen as text: each visible text with its view id, top to bottom.
     */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (View view : visibleViews(activity)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(String.format("%-36s %s%n", idName(view), ((TextView) view).getText().toString().replace('\n', ' ')));
            }
        }
        return text.toString();
    }

    /**
     * The visible view with this id, else the one whose text is this text, else the first whose text contains it.
     */
    public static View find(Activity activity, String what) {
        List<View> views = visibleViews(activity);
        for (View view : views) {
            if (idName(view).equals(what)) {
                return view;
            }
        }
        View containing = null;
        for (View view : views) {
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString();
                if (text.equalsIgnoreCase(what)) {
                    return view;
                }
                if (containing == null && text.toLowerCase().contains(what.toLowerCase())) {
                    containing = view;
                }
            }
        }
        if (containing == null) {
            throw new IllegalArgumentException("nothing on the screen is \"" + what + "\"");
        }
        return containing;
    }

    /**
     * A finger down and up on the middle of the view, as a person taps it.
     */
    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * A finger down and up at this point of the view, in pixels from its top-left corner.
     */
    public static void tap(View view, float inX, float inY) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + inX;
        float y = xy[1] + inY;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /**
     * Scrolls by three quarters of a page the list, or other scrolling view, that holds this view; with no view, the
     * first of these views that can scroll that way, as a person's swipe does.
     */
    public static void scroll(View view, List<View> onScreen, boolean down) {
        int direction = down ? 1 : -1;
        View list = view;
        for (int i = 0; list == null && i < onScreen.size(); i++) {
            list = onScreen.get(i).canScrollVertically(direction) ? onScreen.get(i) : null;
        }
        while (list != null && !list.canScrollVertically(direction) && list.getParent() instanceof View) {
            list = (View) list.getParent();
        }
        if (list == null || !list.canScrollVertically(direction)) {
            throw new IllegalStateException("nothing there scrolls " + (down ? "down" : "up"));
        }
        int by = direction * list.getHeight() * 3 / 4;
        if (list instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) list).scrollListBy(by);
        } else {
            list.scrollBy(0, by);
        }
        settle(300);
    }

    /**
     * Presses back: the window on top takes it, a dialog or popup closing itself, else the activity.
     */
    public static void back(Activity activity) {
        List<View> roots = windows(activity);
        View top = roots.get(roots.size() - 1);
        if (top == activity.getWindow().getDecorView()) {
            activity.onBackPressed();
        } else {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        settle(500);
    }

    /**
     * Taps the link with this text in a text view, as a person taps a link in a page of text; false when it has none.
     */
    public static boolean tapLink(View view, String text) {
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof android.text.Spanned)) {
            return false;
        }
        android.text.Spanned spanned = (android.text.Spanned) ((TextView) view).getText();
        for (android.text.style.ClickableSpan link : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equalsIgnoreCase(text)) {
                link.onClick(view);
                settle(300);
                return true;
            }
        }
        return false;
    }

    /**
     * Presses on one view and moves, in small steps, until its list row has passed the far edge of the other view's
     * row, then lets go, as a person drags.
     */
    public static void drag(View from, View to) {
        View fromRow = row(from);
        View toRow = row(to);
        int[] a = new int[2];
        int[] r = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        fromRow.getLocationInWindow(r);
        toRow.getLocationInWindow(b);
        float x = a[0] + from.getWidth() / 2f;
        float y0 = a[1] + from.getHeight() / 2f;
        float y1 = b[1] > r[1] ? y0 + (b[1] + toRow.getHeight()) - (r[1] + fromRow.getHeight()) + 8 : y0 + b[1] - r[1] - 8;
        View root = from.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        // quicker than a long press, which would select the row instead
        for (int step = 1; step <= 10; step++) {
            settle(0);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
        settle(300);
    }

    /**
     * Presses and holds on the view; as on a screen, the press goes to the view, or the nearest view around it, that
     * takes long presses.
     */
    public static void longPress(View view) {
        View pressed = view;
        while (!pressed.isLongClickable() && pressed.getParent() instanceof View) {
            pressed = (View) pressed.getParent();
        }
        pressed.performLongClick();
        settle(300);
    }

    private static View row(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof androidx.recyclerview.widget.RecyclerView || child.getParent() instanceof android.widget.AbsListView) {
                return child;
            }
        }
        return view;
    }
}
