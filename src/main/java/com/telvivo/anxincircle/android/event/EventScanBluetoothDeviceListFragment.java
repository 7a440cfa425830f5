/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventScanBluetoothDeviceListFragment extends TypedEvent {

    public EventScanBluetoothDeviceListFragment(String type) {
        super(type);
    }
}
