package com.obmevo.android.dcmetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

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
     * Runs the main looper, waiting for network answers, for about the given time.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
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
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /**
     * Presses on one view and moves, in small steps, onto another before letting go, as a person drags.
     */
    public static void drag(View from, View to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x = a[0] + from.getWidth() / 2f;
        float y0 = a[1] + from.getHeight() / 2f;
        float y1 = b[1] + to.getHeight() / 2f + Math.signum(b[1] - a[1]) * to.getHeight() / 4f;
        View root = from.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        settle(50);
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * step / 10, 0));
            settle(30);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
        settle(300);
    }
}
