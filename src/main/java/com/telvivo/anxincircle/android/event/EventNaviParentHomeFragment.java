/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentHomeFragment extends TypedEvent {

    public EventNaviParentHomeFragment(String type) {
        super(type);
    }
}
