// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config, not served here): values come from the
// in-app defaults XML (<defaults><entry><key/><value/></entry></defaults>); there is no Remote Config server, so a
// fetch fails and the defaults stay in force.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The settings the app builds hold nothing that this stand-in uses. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = application().getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("entry")) {
                    key = null;
                    value = null;
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    value = parser.nextText().trim();
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry") && key != null && value != null) {
                    defaults.put(key, value);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not read the defaults", e);
        }
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new IOException("There is no Remote Config server here; the defaults apply"));
    }

    /** Nothing is ever fetched, so there is nothing to activate. */
    public void activate() {
    }

    /** False for a key without a value. */
    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    /** This class is given no Context, so the defaults are read through the process's application. */
    private static Context application() throws ReflectiveOperationException {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
