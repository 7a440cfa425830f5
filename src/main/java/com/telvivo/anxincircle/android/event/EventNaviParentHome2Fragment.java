/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentHome2Fragment extends TypedEvent {

    public EventNaviParentHome2Fragment(String type) {
        super(type);
    }
}
