/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentDatasFragment extends TypedEvent {

    public EventNaviParentDatasFragment(String type) {
        super(type);
    }
}
