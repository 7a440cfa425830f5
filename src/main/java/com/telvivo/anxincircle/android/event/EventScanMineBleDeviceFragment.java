/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventScanMineBleDeviceFragment extends TypedEvent {

    public EventScanMineBleDeviceFragment(String type) {
        super(type);
    }
}
