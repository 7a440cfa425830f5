/*
 * Marker subclass of TypedEvent that adds nothing beyond its own class.
 */
package com.telvivo.anxincircle.android.event;

public class EventAlarmScreenLockActivity extends TypedEvent {

    public EventAlarmScreenLockActivity(String type) {
        super(type);
    }
}
