/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventUmengPushMessage extends TypedEvent {

    public EventUmengPushMessage(String type) {
        super(type);
    }
}
