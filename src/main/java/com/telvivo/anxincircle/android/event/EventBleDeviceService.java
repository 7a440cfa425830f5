/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventBleDeviceService extends TypedEvent {

    public EventBleDeviceService(String type) {
        super(type);
    }
}
