/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventScanSlaveBleDeviceFragment extends TypedEvent {

    public EventScanSlaveBleDeviceFragment(String type) {
        super(type);
    }
}
