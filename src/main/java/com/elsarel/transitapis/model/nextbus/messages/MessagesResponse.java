/*
 * Pairs each route tag with one Message, so getRoute().get(i).getMessage().getText() gives the
 * text for that tag; the list and the message may be null when their key is missing.
 */
package com.elsarel.transitapis.model.nextbus.messages;

import java.util.List;

/**
 * NextBus service messages, grouped by route tag.
 */
public final class MessagesResponse {

    private List<RouteMessage> route;

    public List<RouteMessage> getRoute() {
        return route;
    }

    public static final class RouteMessage {

        private String tag;
        private Message message;

        public String getTag() {
            return tag;
        }

        public Message getMessage() {
            return message;
        }
    }
}
