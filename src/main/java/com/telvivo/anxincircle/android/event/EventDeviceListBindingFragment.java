/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventDeviceListBindingFragment extends TypedEvent {

    public EventDeviceListBindingFragment(String type) {
        super(type);
    }
}
