package com.elsarel.userinterface.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.elsarel.userinterface.ads.AppOpenManager;

/**
 * The application class. Keeps the activity in the foreground, which the activities set when they resume and
 * BaseMainActivity clears when it is destroyed. Its lifecycle is the app's: started while any of its activities is
 * started; the AppOpenManager observes it.
 */
public class BaseApplication extends Application implements LifecycleOwner {

    private Activity currentActivity = null;

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (startedActivities++ == 0) {
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // an activity stopped to be made again (e.g. turned) keeps the app started
                if (--startedActivities == 0 && !activity.isChangingConfigurations()) {
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        lifecycle.addObserver(new AppOpenManager(this));
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
