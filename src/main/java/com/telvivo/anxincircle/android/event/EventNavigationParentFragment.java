/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventNavigationParentFragment extends TypedEvent {

    public EventNavigationParentFragment(String type) {
        super(type);
    }
}
