/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventParentRoleChoiceFragment extends TypedEvent {

    public EventParentRoleChoiceFragment(String type) {
        super(type);
    }
}
