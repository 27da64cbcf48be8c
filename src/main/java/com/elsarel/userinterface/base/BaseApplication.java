package com.elsarel.userinterface.base;

import android.app.Activity;
import android.app.Application;

/**
 * The application class. Keeps the activity in the foreground, which the activities set when they resume and
 * BaseMainActivity clears when it is destroyed.
 */
public class BaseApplication extends Application {

    private Activity currentActivity = null;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
