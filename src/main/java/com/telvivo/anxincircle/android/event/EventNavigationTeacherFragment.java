/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventNavigationTeacherFragment extends TypedEvent {

    public EventNavigationTeacherFragment(String type) {
        super(type);
    }
}
