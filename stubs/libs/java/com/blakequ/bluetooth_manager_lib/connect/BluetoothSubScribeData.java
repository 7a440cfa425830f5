package com.blakequ.bluetooth_manager_lib.connect;

// Replacement for the bluetooth_manager_lib library (com.blakequ): a small working version over
// android.bluetooth with only the members this app calls.

import java.util.UUID;

/**
 * A characteristic whose notifications are switched on (CCC descriptor 0x2902) once connected.
 */
public class BluetoothSubScribeData {

    private final UUID characteristicNotify;

    private BluetoothSubScribeData(UUID characteristicNotify) {
        this.characteristicNotify = characteristicNotify;
    }

    public UUID getCharacteristicNotify() {
        return characteristicNotify;
    }

    public static class Builder {
        private UUID characteristicNotify;

        public Builder setCharacteristicNotify(UUID uuid) {
            characteristicNotify = uuid;
            return this;
        }

        public BluetoothSubScribeData build() {
            return new BluetoothSubScribeData(characteristicNotify);
        }
    }
}
