/*
 * Simulates one master and several slave BLE devices inside Robolectric tests: install stops any
 * earlier instance's radio, enables the adapter and posts a main-looper runnable that advertises
 * every second and, on every second tick, lets the master stream distances. A connectGatt to a
 * simulated device is intercepted by serve, which adds the fff0 service, wraps the app's callback
 * in a Link and completes the connection 200 ms later unless the device is lost. Each write
 * reaching a Link goes to Device.onWrite on the main looper, which parses the EE frame, updates
 * the device state and answers through send. send reaches only links that are up and have
 * notifications enabled in their CCC descriptor. Tests set up a run through get, device, bind and
 * setLost. The stored step and distance days come from a Random seeded by the id, so their values
 * repeat for the same MAC, though their dates follow the current day.
 */
package com.telvivo.anxincircle.android.stubs.device;

// A plain stand-in for the app's BLE devices under Robolectric (a device is not rebuilt): one master
// and a few slaves that advertise, serve fff0/fff6 and answer each written frame from their state.

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * install(app) switches the adapter on, registers the devices (MACs from the system properties
 * ble.master and ble.slaves, comma separated; defaults below) and starts the radio on the main
 * looper: every second each device in range is advertised to the running LE scans, and every two
 * seconds a master whose real-time distance is on sends its distances. A connectGatt to a device
 * gets service fff0 with characteristic fff6 (write, notify, CCC 2902) and connects 200 ms later
 * if the device is in range. Written frames are answered on the main looper, as notifications
 * carrying a fresh fff6 characteristic, so that a command being written on another thread is not
 * overwritten.
 */
public class BleDeviceStandIn {

    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final String EMPTY_ID = "000000000000";

    private static BleDeviceStandIn current;

    public final Device master;
    public final List<Device> slaves = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final BluetoothAdapter adapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int ticks;

    private final Runnable radio = new Runnable() {
        @Override
        public void run() {
            advertise();
            if (++ticks % 2 == 0) {
                master.streamDistances();
            }
            main.postDelayed(this, 1000);
        }
    };

    public static BleDeviceStandIn install(Application app) {
        if (current != null) {
            current.main.removeCallbacks(current.radio);
        }
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        current = new BleDeviceStandIn(BluetoothAdapter.getDefaultAdapter());
        current.main.postDelayed(current.radio, 1000);
        return current;
    }

    public static BleDeviceStandIn get() {
        return current;
    }

    private BleDeviceStandIn(BluetoothAdapter adapter) {
        this.adapter = adapter;
        Shadows.shadowOf(adapter).setEnabled(true);
        master = new Device(System.getProperty("ble.master", "A0:00:00:00:00:01"), true);
        for (String mac : System.getProperty("ble.slaves", "A0:00:00:00:00:11,A0:00:00:00:00:12,A0:00:00:00:00:13").split(",")) {
            slaves.add(new Device(mac.trim(), false));
        }
    }

    /**
     * The device with this MAC (any case), or null.
     */
    public Device device(String mac) {
        return devices.get(mac.toUpperCase());
    }

    /**
     * Delivers one advertisement of each device in range to every running LE scan.
     */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(Shadows.shadowOf(adapter).getLeScanCallbacks())) {
            for (Device device : devices.values()) {
                if (!device.lost) {
                    callback.onLeScan(device.bluetoothDevice, -60, device.scanRecord());
                }
            }
        }
    }

    Device byId(String id) {
        for (Device device : devices.values()) {
            if (device.id.equalsIgnoreCase(id)) {
                return device;
            }
        }
        return null;
    }

    public class Device {
        public final String mac;
        /** The communication id: the MAC's 12 hex digits, upper case. */
        public final String id;
        public final boolean isMaster;
        public final BluetoothDevice bluetoothDevice;
        public int battery = 80;
        /** 0 normal, 2 charging, 3 full, 4 low. */
        public int batteryState;
        public int steps = 1234;
        /** A slave's distance from the master in metres. */
        public int distance;
        private boolean lost;

        /** Master: the eight slots of bound slave ids, their names, safe distances, real-time flags. */
        final String[] slots = new String[8];
        final String[] slotNames = new String[8];
        final int[] safeDistances = new int[8];
        final boolean[] realTime = new boolean[8];
        boolean streaming;
        /** Slave: its master's id, emergency phone digits, name (4 bytes hex) and ranging flag. */
        String masterId = EMPTY_ID;
        String phone = "";
        String nameHex = "00000000";
        boolean ranging;
        /** Stored days, YYMMDD hex: 24 cumulative hourly steps; 24 hourly distances (0.1 m), max, over count. */
        public final Map<String, int[]> stepDays = new TreeMap<>();
        public final Map<String, int[]> distanceDays = new TreeMap<>();
        final List<Link> links = new ArrayList<>();

        Device(String mac, boolean isMaster) {
            this.mac = mac.toUpperCase();
            this.id = this.mac.replace(":", "");
            this.isMaster = isMaster;
            this.distance = 3 + devices.size() * 4;
            Arrays.fill(slots, EMPTY_ID);
            Arrays.fill(slotNames, "00000000");
            devices.put(this.mac, this);
            bluetoothDevice = adapter.getRemoteDevice(this.mac);
            ShadowBluetoothDevice shadow = Shadows.shadowOf(bluetoothDevice);
            shadow.setName("HT" + (isMaster ? "M" : "S") + id.substring(8));
            shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
            shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                @Override
                public void onNewGattConnection(BluetoothGatt gatt) {
                    serve(gatt);
                }
            });
            Random random = new Random(id.hashCode());
            Calendar day = Calendar.getInstance();
            for (int d = 0; d < 3; d++) {
                day.add(Calendar.DAY_OF_MONTH, -1);
                String date = hex1(day.get(Calendar.YEAR) % 100) + hex1(day.get(Calendar.MONTH) + 1) + hex1(day.get(Calendar.DAY_OF_MONTH));
                int[] stepsOfDay = new int[24];
                int[] distancesOfDay = new int[26];
                int sum = 0;
                for (int h = 0; h < 24; h++) {
                    sum += h >= 7 && h <= 21 ? random.nextInt(800) : 0;
                    stepsOfDay[h] = sum;
                    distancesOfDay[h] = random.nextInt(200);
                    distancesOfDay[24] = Math.max(distancesOfDay[24], distancesOfDay[h]);
                    distancesOfDay[25] += distancesOfDay[h] > 150 ? 1 : 0;
                }
                stepDays.put(date, stepsOfDay);
                distanceDays.put(date, distancesOfDay);
            }
        }

        /**
         * A slave already bound to this master, as the app's binding leaves them (for setting up a
         * run): its id in the first free slot with this safe distance, this master's id in the slave.
         */
        public void bind(Device slave, int safeDistance) {
            int i = slot(EMPTY_ID);
            slots[i] = slave.id;
            safeDistances[i] = safeDistance;
            slave.masterId = id;
        }

        public boolean isLost() {
            return lost;
        }

        /** Master: the safe distance it keeps for this slave, -1 when the slave is in no slot. */
        public int safeDistanceOf(Device slave) {
            return safeDistanceOf(slave.id);
        }

        /** Slave: the id of the master it is bound to, 000000000000 when none. */
        public String masterId() {
            return masterId;
        }

        /**
         * Out of range: its links drop (status 8, link loss), it stops advertising and a master
         * reports it as FFFD. Back in range, pending connection attempts complete.
         */
        public void setLost(boolean lost) {
            this.lost = lost;
            for (Link link : new ArrayList<>(links)) {
                if (lost && link.up) {
                    link.up = false;
                    link.app.onConnectionStateChange(link.gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
                } else if (!lost) {
                    connect(link);
                }
            }
        }

        byte[] scanRecord() {
            // Flags, then manufacturer data: ffff, the type (2 master, 1 slave), 3 bytes, the id.
            return bytes("020106" + "0DFF" + "FFFF" + (isMaster ? "02" : "01") + "000000" + id + "0000000000000000000000000000");
        }

        private void serve(BluetoothGatt gatt) {
            ShadowBluetoothGatt shadow = Shadows.shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic characteristic = newCharacteristic();
            BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            characteristic.addDescriptor(ccc);
            service.addCharacteristic(characteristic);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(characteristic);
            final Link link = new Link(this, gatt, shadow.getGattCallback(), ccc);
            shadow.setGattCallback(link);
            for (Link old : new ArrayList<>(links)) {
                if (Shadows.shadowOf(old.gatt).isClosed()) {
                    links.remove(old);
                }
            }
            links.add(link);
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect(link);
                }
            }, 200);
        }

        private void connect(Link link) {
            ShadowBluetoothGatt shadow = Shadows.shadowOf(link.gatt);
            if (!lost && link.pending && !shadow.isClosed()) {
                link.pending = false;
                shadow.notifyConnection(mac);
            }
        }

        void send(String hex) {
            byte[] value = bytes(hex);
            for (Link link : new ArrayList<>(links)) {
                if (link.up && Arrays.equals(link.ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    BluetoothGattCharacteristic characteristic = newCharacteristic();
                    characteristic.setValue(value);
                    link.app.onCharacteristicChanged(link.gatt, characteristic, value);
                }
            }
        }

        /** Sends EE, the length (key plus content), the key, the content, FF. */
        void answer(String key, String content) {
            send("EE" + hex1(content.length() / 2 + 1) + key + content + "FF");
        }

        void streamDistances() {
            if (!streaming) {
                return;
            }
            StringBuilder content = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                Device slave = byId(slots[i]);
                content.append(!realTime[i] || EMPTY_ID.equals(slots[i]) ? "FFFF"
                        : slave == null || slave.lost ? "FFFD" : hex2(slave.distance));
            }
            answer("06", content.toString());
        }

        /** Master: the safe distance it keeps for this slave id, or -1 when the slave is not bound. */
        public int safeDistanceOf(String slaveId) {
            int i = slot(slaveId);
            return i < 0 ? -1 : safeDistances[i];
        }

        private int slot(String slaveId) {
            for (int i = 0; i < 8; i++) {
                if (slots[i].equalsIgnoreCase(slaveId)) {
                    return i;
                }
            }
            return -1;
        }

        /** 1 when ranging can start, else the battery state that stops it. */
        private int openStatus() {
            return batteryState == 0 ? 1 : batteryState;
        }

        /**
         * One written frame, EE L KEY CONTENT FF in hex, content at least one byte. Frames of unknown
         * keys are ignored.
         */
        void onWrite(String frame) {
            if (frame.length() < 10 || !frame.startsWith("EE")) {
                return;
            }
            String key = frame.substring(4, 6);
            String c = frame.substring(6, frame.length() - 2);
            String op = c.substring(0, 2);
            if (key.equals("16")) {
                answer(key, "00");
            } else if (key.equals("08")) {
                answer(key, "0103");
            } else if (key.equals("05")) {
                answer(key, isMaster ? "02" : "01");
            } else if (key.equals("03")) {
                answer(key, id);
            } else if (key.equals("07")) {
                answer(key, "00");
            } else if (key.equals("11")) {
                answer(key, hex2(steps));
            } else if (key.equals("06")) {
                streaming = op.equals("01");
                answer(key, op);
            } else if (key.equals("18")) {
                phone = c;
                answer(key, "00");
            } else if (key.equals("09")) {
                if (!isMaster) {
                    answer(key, masterId);
                } else {
                    for (int n = 0; n < 4; n++) {
                        answer(key, hex1(n + 1) + slots[n * 2] + slots[n * 2 + 1]);
                    }
                }
            } else if (key.equals("0F")) {
                if (!isMaster) {
                    // the middle byte: 1 while it is ranging with its master (both sides on)
                    Device master = byId(masterId);
                    boolean net = ranging && master != null && master.slot(id) >= 0 && master.realTime[master.slot(id)];
                    answer(key, hex1(battery) + (net ? "01" : "00") + hex1(batteryState));
                } else {
                    StringBuilder content = new StringBuilder();
                    for (String slaveId : slots) {
                        Device slave = byId(slaveId);
                        content.append(slave == null || slave.lost ? "FF" : hex1(slave.battery));
                    }
                    answer(key, content + hex1(battery) + hex1(batteryState));
                }
            } else if (key.equals("17")) {
                StringBuilder content = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    content.append(EMPTY_ID.equals(slots[i]) ? "FFFF" : hex2(safeDistances[i] | (realTime[i] ? 0x8000 : 0)));
                }
                answer(key, content.toString());
            } else if (key.equals("04") && (c.length() >= 20 || c.length() == 16)) {
                // Bind: a master takes the slave id and name into its slot (or the first empty
                // one; 02 when full), a slave keeps the master's id. The older master form
                // carries the slave id alone, as eight bytes.
                boolean older = c.length() == 16;
                String boundId = older ? c.substring(4) : c.substring(0, 12);
                if (!isMaster) {
                    masterId = boundId;
                    answer(key, "00");
                } else {
                    int i = slot(boundId) >= 0 ? slot(boundId) : slot(EMPTY_ID);
                    if (i >= 0) {
                        slots[i] = boundId;
                        slotNames[i] = older ? slotNames[i] : c.substring(12, 20);
                    }
                    answer(key, i >= 0 ? "00" : "02");
                }
            } else if (key.equals("01") && c.length() >= 16) {
                // Safe distance of a bound slave; 0E when the id is not in the slots. The older
                // form: the id as eight bytes, the distance as one byte, then 00.
                boolean older = c.length() == 20;
                String slaveId = older ? c.substring(4, 16) : c.substring(0, 12);
                int i = slot(slaveId);
                if (i >= 0) {
                    safeDistances[i] = Integer.parseInt(older ? c.substring(16, 18) : c.substring(12, 16), 16);
                }
                answer(key, slaveId + (i >= 0 ? "00" : "0E"));
            } else if (key.equals("0A")) {
                // Unbind; 0F when the id was not bound.
                boolean removed;
                if (isMaster) {
                    int i = slot(c);
                    removed = i >= 0 && !EMPTY_ID.equals(c);
                    if (removed) {
                        slots[i] = EMPTY_ID;
                        safeDistances[i] = 0;
                        realTime[i] = false;
                    }
                } else {
                    removed = masterId.equalsIgnoreCase(c) && !EMPTY_ID.equals(c);
                    if (removed) {
                        masterId = EMPTY_ID;
                    }
                }
                answer(key, removed ? "00" : "0F");
            } else if (key.equals("0C")) {
                // Ranging: 00 close all, 01 open all, 02 close one slave, 03 open one slave.
                boolean open = op.equals("01") || op.equals("03");
                int status = open ? openStatus() : 0;
                if (!isMaster) {
                    ranging = status == 1;
                } else {
                    for (int i = 0; i < 8; i++) {
                        if (op.equals("00") || op.equals("01") || slots[i].equalsIgnoreCase(c.substring(2))) {
                            realTime[i] = status == 1 && !EMPTY_ID.equals(slots[i]);
                        }
                    }
                    if (op.equals("03") && slot(c.substring(2)) < 0) {
                        status = 0;
                    }
                }
                answer(key, hex1(status));
            } else if (key.equals("19") && c.length() >= 22) {
                // Name: 01 sets, 00 reads; the answer carries the name.
                int i = isMaster ? slot(c.substring(2, 14)) : -1;
                if (op.equals("01")) {
                    if (isMaster && i >= 0) {
                        slotNames[i] = c.substring(14, 22);
                    } else if (!isMaster) {
                        nameHex = c.substring(14, 22);
                    }
                }
                answer(key, "01" + (isMaster ? (i >= 0 ? slotNames[i] : "00000000") : nameHex));
            } else if ((key.equals("14") || key.equals("15")) && c.length() >= 8) {
                Map<String, int[]> days = key.equals("14") ? stepDays : distanceDays;
                if (op.equals("00")) {
                    // The stored dates: five in section 01, two more in section 02.
                    List<String> dates = new ArrayList<>(days.keySet());
                    while (dates.size() < 7) {
                        dates.add("000000");
                    }
                    answer(key, "01" + dates.get(0) + dates.get(1) + dates.get(2) + dates.get(3) + dates.get(4));
                    answer(key, "02" + dates.get(5) + dates.get(6));
                } else {
                    // One day as raw packets without EE framing: key, section 01..03, 2-byte values.
                    int[] values = days.get(c.substring(2, 8));
                    if (values == null) {
                        values = new int[key.equals("14") ? 24 : 26];
                    }
                    for (int section = 0; section < 3; section++) {
                        StringBuilder packet = new StringBuilder(key + hex1(section + 1));
                        for (int v = section * 9; v < Math.min(values.length, section * 9 + 9); v++) {
                            packet.append(hex2(values[v]));
                        }
                        send(packet.toString());
                    }
                }
            }
        }
    }

    static BluetoothGattCharacteristic newCharacteristic() {
        return new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    /**
     * Stands between a GATT and the app's callback: the device side of the link. It passes every
     * event on, keeps a device out of range from connecting, and hands written frames to the
     * device on the main looper.
     */
    class Link extends BluetoothGattCallback {
        final Device device;
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattDescriptor ccc;
        boolean pending = true;
        volatile boolean up;

        Link(Device device, BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattDescriptor ccc) {
            this.device = device;
            this.gatt = gatt;
            this.app = app;
            this.ccc = ccc;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && device.lost) {
                return;
            }
            up = newState == BluetoothProfile.STATE_CONNECTED;
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            final String frame = hex(characteristic.getValue());
            app.onCharacteristicWrite(gatt, characteristic, status);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (up) {
                        device.onWrite(frame);
                    }
                }
            });
        }
    }

    static String hex1(int value) {
        return String.format("%02X", value & 0xFF);
    }

    static String hex2(int value) {
        return String.format("%04X", value & 0xFFFF);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(hex1(b));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
