/*
 * Marker subclass of TypedEvent; only the class and the type string differ.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviSettingHomeFragment extends TypedEvent {

    public EventNaviSettingHomeFragment(String type) {
        super(type);
    }
}
