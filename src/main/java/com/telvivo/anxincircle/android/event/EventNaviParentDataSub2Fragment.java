/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentDataSub2Fragment extends TypedEvent {

    public EventNaviParentDataSub2Fragment(String type) {
        super(type);
    }
}
