package com.blakequ.bluetooth_manager_lib;

// Replacement for the bluetooth_manager_lib library (com.blakequ): a small working version over
// android.bluetooth with only the members this app calls.

/**
 * Connection options. Scan periods, debug mode, the connection limit and the reconnect strategy
 * are accepted but not modelled: devices are reconnected after the base interval, without limit.
 */
public class BleParamsOptions {

    public final long reconnectBaseSpaceTime;
    public final int connectTimeOutTimes;

    private BleParamsOptions(Builder builder) {
        reconnectBaseSpaceTime = builder.reconnectBaseSpaceTime;
        connectTimeOutTimes = builder.connectTimeOutTimes;
    }

    public static class Builder {
        private long reconnectBaseSpaceTime = 3000;
        private int connectTimeOutTimes = 20000;

        public Builder setBackgroundBetweenScanPeriod(long period) {
            return this;
        }

        public Builder setBackgroundScanPeriod(long period) {
            return this;
        }

        public Builder setForegroundBetweenScanPeriod(long period) {
            return this;
        }

        public Builder setForegroundScanPeriod(long period) {
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            return this;
        }

        public Builder setMaxConnectDeviceNum(int num) {
            return this;
        }

        public Builder setReconnectMaxTimes(int times) {
            return this;
        }

        public Builder setReconnectStrategy(int strategy) {
            return this;
        }

        public Builder setReconnectedLineToExponentTimes(int times) {
            return this;
        }

        public Builder setReconnectBaseSpaceTime(long time) {
            reconnectBaseSpaceTime = time;
            return this;
        }

        public Builder setConnectTimeOutTimes(int time) {
            connectTimeOutTimes = time;
            return this;
        }

        public BleParamsOptions build() {
            return new BleParamsOptions(this);
        }
    }
}
