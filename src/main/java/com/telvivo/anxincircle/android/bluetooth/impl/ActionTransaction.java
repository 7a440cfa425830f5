/*
 * Three-call contract that ActionBindSlaveDevice implements to start, time and close.
 */
package com.telvivo.anxincircle.android.bluetooth.impl;

public interface ActionTransaction {
    void start();

    void initStep();

    void close();
}
