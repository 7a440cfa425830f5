/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventRoleChoiceFragment extends TypedEvent {

    public EventRoleChoiceFragment(String type) {
        super(type);
    }
}
