/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventMasterDeviceServer extends TypedEvent {

    public EventMasterDeviceServer(String type) {
        super(type);
    }
}
