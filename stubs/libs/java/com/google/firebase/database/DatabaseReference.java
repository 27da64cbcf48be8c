// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database, not served here): a listener gets
// the node at this path, read once with GET {transit.standin}/firebase/{path} on a background thread and handed to it
// on the main looper unless it has been removed; a missing node gives an empty snapshot, an unset or unreachable
// server onCancelled.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class DatabaseReference {

    /** The listeners added and not removed yet, on any path. */
    private static final Set<ValueEventListener> listening = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private final String path;

    DatabaseReference(String path) {
        this.path = path.replaceAll("^/+|/+$", "");
    }

    /** Nothing is cached here: every listener reads the server, so there is no local copy to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        listening.add(listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DataSnapshot snapshot = new DataSnapshot(read());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listening.contains(listener)) {
                                listener.onDataChange(snapshot);
                            }
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listening.contains(listener)) {
                                listener.onCancelled(new DatabaseError(e));
                            }
                        }
                    });
                }
            }
        }, "firebase-database " + path).start();
        return listener;
    }

    /** The listener gets nothing more, as with the real database. */
    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }

    private JsonElement read() throws IOException {
        String server = System.getProperty("transit.standin");
        if (server == null || server.isEmpty()) {
            throw new IOException("The system property transit.standin is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.replaceAll("/+$", "") + "/firebase/" + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return JsonNull.INSTANCE;
            }
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + connection.getURL());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            }
        } finally {
            connection.disconnect();
        }
    }
}
