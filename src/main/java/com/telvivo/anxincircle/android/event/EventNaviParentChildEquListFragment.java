/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentChildEquListFragment extends TypedEvent {

    public EventNaviParentChildEquListFragment(String type) {
        super(type);
    }
}
