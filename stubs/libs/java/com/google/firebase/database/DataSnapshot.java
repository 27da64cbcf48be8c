// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database, not served here): a JSON node; its
// children are the members of an object or the elements of an array, and getValue maps it onto a class with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value == null ? JsonNull.INSTANCE : value;
    }

    public long getChildrenCount() {
        if (value.isJsonObject()) {
            return value.getAsJsonObject().size();
        }
        return value.isJsonArray() ? value.getAsJsonArray().size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(member.getValue()));
            }
        } else if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                children.add(new DataSnapshot(element));
            }
        }
        return children;
    }

    /** Null when there is no data here. */
    public <T> T getValue(Class<T> valueType) {
        return value.isJsonNull() ? null : GSON.fromJson(value, valueType);
    }
}
