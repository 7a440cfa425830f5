/*
 * Marker subclass of TypedEvent; subscribers to this exact class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventAddBlueToothDeviceListFragment extends TypedEvent {

    public EventAddBlueToothDeviceListFragment(String type) {
        super(type);
    }
}
