/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventSlaveDeviceServer extends TypedEvent {

    public EventSlaveDeviceServer(String type) {
        super(type);
    }
}
