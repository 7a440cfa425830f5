/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventLoginStatus extends TypedEvent {

    public EventLoginStatus(String type) {
        super(type);
    }
}
