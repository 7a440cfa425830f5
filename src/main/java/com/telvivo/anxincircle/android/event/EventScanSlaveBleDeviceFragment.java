package com.telvivo.anxincircle.android.event;

/**
 * EventBus message: the type names the action, the object carries its payload if any.
 */
public class EventScanSlaveBleDeviceFragment {

    private String type;
    private Object object;

    public EventScanSlaveBleDeviceFragment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
