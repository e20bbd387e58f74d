// Stand-in for the exercise bike. It answers the bike's own serial commands, each 5 bytes ending in
// a checksum (sum of the other bytes): "f0 a0 00 00 90" with "f0 b0 00 00 a0", and the poll
// "f0 a2 00 00 92" with a 19-byte "f0 b2" reading (bytes 8,9 = speed value as two base-100
// digits, bytes 16,17 = heart rate the same way, byte 18 = checksum), as BikeSportFragment parses
// it. It does so over classic Bluetooth (startSerial(): the RFCOMM socket Robolectric's
// ShadowBluetoothDevice hands to createRfcommSocketToServiceRecord, read and fed by a device
// thread; answerInquiry(): found by classic discovery) and over its BLE serial module (the
// 49535343-... service, via GattStandIn).
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class BikeStandIn extends GattStandIn {
    public static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private volatile int speedValue;
    private volatile int heartRate;
    private Thread serial;

    /** name must not contain "B2" nor start with "8H", or the bike screens skip it */
    public BikeStandIn(String address, String name) {
        super(address, name, SERVICE, WRITE, NOTIFY);
    }

    /** Speed in km/h as the app computes it: value * 622.4118108 * 60 / 100000. */
    public void setSpeed(double kmh) {
        speedValue = (int) Math.round(kmh * 100000 / (622.4118108 * 60));
    }

    public void setHeartRate(int bpm) {
        heartRate = bpm;
    }

    /**
     * Starts answering on the classic (SPP) socket. Call before the app connects; the device
     * thread must stay alive while the app reads (a piped stream breaks when its writer dies).
     */
    public void startSerial() throws IOException {
        BluetoothSocket socket = getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
        final ShadowBluetoothSocket shadow = shadowOf(socket);
        serial = new Thread("bike-stand-in") {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(shadow.getOutputStreamSink());
                    OutputStream out = shadow.getInputStreamFeeder();
                    byte[] command = new byte[5];
                    while (!isInterrupted()) {
                        in.readFully(command);
                        for (byte[] reply : answer(command)) {
                            out.write(reply);
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // switched off or the link closed: the bike's end of the link closes too
                    try {
                        shadow.getInputStreamFeeder().close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        serial.setDaemon(true);
        serial.start();
    }

    /** Answers the phone's classic discovery: the app hears ACTION_FOUND for the bike. */
    public void answerInquiry() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, getDevice()));
    }

    /** Stops the serial side; the app's read then fails and it reports the link lost. */
    public void stopSerial() {
        if (serial != null) {
            serial.interrupt();
            serial = null;
        }
    }

    @Override
    protected List<byte[]> answer(byte[] command) {
        List<byte[]> replies = new ArrayList<>();
        if (command.length < 2 || (command[0] & 0xff) != 0xf0) {
            return replies;
        }
        if ((command[1] & 0xff) == 0xa0) {
            replies.add(withChecksum(new byte[]{(byte) 0xf0, (byte) 0xb0, 0, 0, 0}));
        } else if ((command[1] & 0xff) == 0xa2) {
            byte[] reading = new byte[19];
            reading[0] = (byte) 0xf0;
            reading[1] = (byte) 0xb2;
            reading[8] = (byte) (speedValue / 100);
            reading[9] = (byte) (speedValue % 100);
            reading[16] = (byte) (heartRate / 100);
            reading[17] = (byte) (heartRate % 100);
            replies.add(withChecksum(reading));
        }
        return replies;
    }

    private static byte[] withChecksum(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xff;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
