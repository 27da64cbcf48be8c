package com.elsarel.transitapis.model.nextbus;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * NextBus predictions for a stop. The feed gives a single object instead of an array when there
 * is only one entry, at "predictions", "direction" and "prediction" alike, so those are kept as
 * JSON and read through the ...List getters, which always return a list.
 */
public final class NextBusPredictionsBody {

    private JsonElement predictions;

    public JsonElement getPredictions() {
        return predictions;
    }

    public List<RoutePredictions> getPredictionsList() {
        return toList(predictions, RoutePredictions.class);
    }

    /**
     * An array gives one element per entry, a single object one element, and null or JSON null
     * an empty list.
     */
    static <T> List<T> toList(JsonElement element, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (element == null || element.isJsonNull()) {
            return list;
        }
        Gson gson = new Gson();
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(gson.fromJson(item, type));
            }
        } else {
            list.add(gson.fromJson(element, type));
        }
        return list;
    }

    public static final class RoutePredictions {

        private String routeTag;
        private String routeTitle;
        private JsonElement direction;

        public String getRouteTag() {
            return routeTag;
        }

        public String getRouteTitle() {
            return routeTitle;
        }

        public List<DirectionPredictions> getDirectionsList() {
            return toList(direction, DirectionPredictions.class);
        }
    }

    public static final class DirectionPredictions {

        private String title;
        private JsonElement prediction;

        public String getTitle() {
            return title;
        }

        public List<Prediction> getPredictionsList() {
            return toList(prediction, Prediction.class);
        }
    }

    public static final class Prediction {

        private String block;
        private boolean isDeparture;
        private String minutes;
        private String seconds;

        public String getBlock() {
            return block;
        }

        public boolean isDeparture() {
            return isDeparture;
        }

        public String getMinutes() {
            return minutes;
        }

        public String getSeconds() {
            return seconds;
        }
    }
}
