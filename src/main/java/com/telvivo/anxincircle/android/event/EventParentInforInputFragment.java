/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventParentInforInputFragment extends TypedEvent {

    public EventParentInforInputFragment(String type) {
        super(type);
    }
}
