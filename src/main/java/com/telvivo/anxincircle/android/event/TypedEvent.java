/*
 * The type is fixed at construction, while the payload is set afterwards and stays null until
 * setObject is called. Subscribers compare getType() strings, as with refresh_data, and cast
 * getObject() themselves.
 */
package com.telvivo.anxincircle.android.event;

/**
 * EventBus message: the type names the action, the object carries its payload if any. Each
 * screen or service has its own subclass, so that a subscriber gets only its own messages.
 */
public abstract class TypedEvent {

    private String type;
    private Object object;

    public TypedEvent(String type) {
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
