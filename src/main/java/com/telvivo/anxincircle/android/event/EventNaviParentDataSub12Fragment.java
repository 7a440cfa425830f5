/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentDataSub12Fragment extends TypedEvent {

    public EventNaviParentDataSub12Fragment(String type) {
        super(type);
    }
}
