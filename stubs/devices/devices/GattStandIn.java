// Stand-in for a Bluetooth LE device (the B2 bracelet, the exercise bike's BLE serial module), built
// on Robolectric's Bluetooth shadows. It advertises to the app's LE scans, accepts the app's
// connectGatt (connection, service discovery, notification switch-on), sees every frame the app
// writes and answers with notifications. Replies and connections are posted to the main looper,
// so a test idles it (shadowOf(getMainLooper()).idle()) to let the device "answer".
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public abstract class GattStandIn {
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final UUID notifyUuid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    private boolean on = true;
    /** the app's current link (connected or waiting for the device to come on) */
    private Link link;

    protected GattStandIn(String address, String name, UUID serviceUuid, UUID writeUuid, UUID notifyUuid) {
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    /** The device's answer to one frame the app wrote: the notifications to send back, in order. */
    protected abstract List<byte[]> answer(byte[] frame);

    /** Called when a new link comes up (e.g. to forget a login). */
    protected void onLinkUp() {
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Every frame the app wrote to the device, oldest first. */
    public List<byte[]> getWritten() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    public boolean isConnected() {
        return link != null && shadowOf(link.gatt).isConnected();
    }

    /** Makes the device show up in the app's LE scans (running now or started later). */
    public void advertise(int rssi) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
                SystemClock.elapsedRealtimeNanos());
        shadow.addScanResult(result);
        for (ScanCallback callback : shadow.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Adds the device to the adapter's bonded devices (a device paired in the phone's settings). */
    public void bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** Sends one notification to the app (posted to the main looper). */
    public void notifyApp(final byte[] frame) {
        final Link current = link;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current == link && isConnected()) {
                    current.notifyCharacteristic.setValue(frame);
                    current.app.onCharacteristicChanged(current.gatt, current.notifyCharacteristic);
                }
            }
        });
    }

    /** Switches the device off (or takes it out of range): the link drops and connects wait. */
    public void switchOff() {
        on = false;
        if (isConnected()) {
            shadowOf(link.gatt).notifyDisconnection(getAddress());
        }
    }

    /** Switches the device on again; an app connection attempt still waiting then comes up. */
    public void switchOn() {
        on = true;
        if (link != null && !isConnected()) {
            bringUp(link);
        }
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        Link newLink = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(newLink);
        link = newLink;
        if (on) {
            bringUp(newLink);
        }
    }

    private void bringUp(final Link target) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ShadowBluetoothGatt shadow = shadowOf(target.gatt);
                if (on && target == link && !shadow.isClosed() && !shadow.isConnected()) {
                    onLinkUp();
                    shadow.notifyConnection(getAddress());
                }
            }
        });
    }

    /** Advertising data: flags, complete local name, the 128-bit service UUID. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] name = String.valueOf(device.getName()).getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(serviceUuid.getLeastSignificantBits()).putLong(serviceUuid.getMostSignificantBits());
        out.write(17);
        out.write(0x07);
        out.write(uuid.array(), 0, 16);
        return out.toByteArray();
    }

    /** Sits between the shadow GATT and the app's callback: passes everything on, answers writes. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notifyCharacteristic;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notifyCharacteristic) {
            this.gatt = gatt;
            this.app = app;
            this.notifyCharacteristic = notifyCharacteristic;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(writeUuid)) {
                byte[] frame = characteristic.getValue().clone();
                written.add(frame);
                for (byte[] reply : answer(frame)) {
                    notifyApp(reply);
                }
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }
}
