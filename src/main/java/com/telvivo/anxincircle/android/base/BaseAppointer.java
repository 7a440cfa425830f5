/*
 * Subclasses reach the page they serve only through view, which is set once here.
 */
package com.telvivo.anxincircle.android.base;

/**
 * Presenter base: keeps the page it works for. Built in a field initializer of the fragment,
 * so the constructor touches no Context.
 */
public class BaseAppointer<V> {

    protected V view;

    public BaseAppointer(V view) {
        this.view = view;
    }
}
