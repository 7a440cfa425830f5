/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventTeacherInforInputFragment extends TypedEvent {

    public EventTeacherInforInputFragment(String type) {
        super(type);
    }
}
