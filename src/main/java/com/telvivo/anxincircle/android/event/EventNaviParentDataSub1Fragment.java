/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentDataSub1Fragment extends TypedEvent {

    public EventNaviParentDataSub1Fragment(String type) {
        super(type);
    }
}
