package com.elsarel.transitapis.model.nextbus.messages;

/**
 * One NextBus service message.
 */
public final class Message {

    private String text;

    public String getText() {
        return text;
    }
}
