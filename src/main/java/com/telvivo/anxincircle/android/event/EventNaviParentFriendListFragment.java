/*
 * Marker event; NaviParentFriendListFragment reloads on type refresh_data.
 */
package com.telvivo.anxincircle.android.event;

public class EventNaviParentFriendListFragment extends TypedEvent {

    public EventNaviParentFriendListFragment(String type) {
        super(type);
    }
}
