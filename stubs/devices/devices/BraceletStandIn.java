// Stand-in for the "B2" smart bracelet (Bluetooth LE), speaking the frame layout written at the top
// of com.zenbenex.squaredance.ble.central.Peripheral: it answers the 0x24 handshake with a 0x21
// status frame (0 for any 16-byte key, or the code set with failLogin), other commands with one
// only when they fail (9 = not logged in yet, 1/2/4 for a bad version, length or command), sends a
// step frame when measuring is switched on (0x31 [1]), and lets a test push step and motion frames.
package devices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BraceletStandIn extends GattStandIn {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private boolean loggedIn;
    private int sequence;
    private int steps;
    private int distance;
    private int calories;
    private int loginStatus;

    /** name should start with "B2" to be taken for a bracelet */
    public BraceletStandIn(String address, String name) {
        super(address, name, SERVICE, WRITE, NOTIFY);
    }

    /** The totals the next step frame carries. */
    public void setSteps(int steps, int distance, int calories) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }

    /** Pushes one motion frame: three x,y,z samples (9 values, raw 16-bit). */
    public void sendMotion(int... xyz) {
        byte[] frame = new byte[20];
        frame[0] = 0x71;
        frame[1] = 0x18;
        for (int i = 0; i < 9; i++) {
            frame[2 + i * 2] = (byte) (xyz[i] >> 8);
            frame[3 + i * 2] = (byte) xyz[i];
        }
        notifyApp(frame);
    }

    /** Answers every later handshake with this status (e.g. 8: login data do not match); 0 accepts again. */
    public void failLogin(int status) {
        loginStatus = status;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    protected void onLinkUp() {
        loggedIn = false;
    }

    @Override
    protected List<byte[]> answer(byte[] frame) {
        List<byte[]> replies = new ArrayList<>();
        if (frame.length < 4) {
            return replies;
        }
        int cmd = frame[0] & 0xff;
        int status;
        if ((frame[1] & 0xf0) != 0x10) {
            status = 1;
        } else if ((frame[2] & 0xff) != frame.length - 4) {
            status = 2;
        } else if (cmd == 0x24) {
            loggedIn = loginStatus == 0;
            status = loginStatus;
        } else if (cmd != 0x01 && cmd != 0x21 && cmd != 0x31 && cmd != 0x71) {
            status = 4;
        } else {
            status = loggedIn ? 0 : 9;
        }
        if (status != 0 || cmd == 0x24) {
            replies.add(new byte[]{0x21, (byte) cmd, 1, frame[3], (byte) status});
        }
        if (status == 0 && cmd == 0x31 && frame[4] == 1) {
            replies.add(stepFrame());
        }
        return replies;
    }

    private byte[] stepFrame() {
        byte[] frame = new byte[16];
        frame[0] = 0x31;
        frame[1] = 0x16;
        frame[2] = 12;
        frame[3] = (byte) sequence++;
        int[] values = {steps, distance, calories};
        for (int i = 0; i < 3; i++) {
            for (int b = 0; b < 4; b++) {
                frame[4 + i * 4 + b] = (byte) (values[i] >> (24 - b * 8));
            }
        }
        return frame;
    }
}
