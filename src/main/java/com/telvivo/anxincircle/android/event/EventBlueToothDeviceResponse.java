/*
 * Marker subclass of TypedEvent; subscribers to this class receive it.
 */
package com.telvivo.anxincircle.android.event;

public class EventBlueToothDeviceResponse extends TypedEvent {

    public EventBlueToothDeviceResponse(String type) {
        super(type);
    }
}
