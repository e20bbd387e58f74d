/*
 * Part of the phone stand-in. The README's start command runs this under Robolectric (the host): it starts stubs/server
 * (port 8080, or -Dport=N), opens the app's launcher activity the way a phone does, follows it to
 * the screen it lands on, prints that screen with its visible texts and writes target/start.png.
 */
package phone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 8080));
        try {
            Activity screen = Phone.follow(Phone.launch(), 20000);
            System.out.println("Landed on: " + Phone.describe(screen));
            File png = new File("target/start.png");
            Phone.screenshot(screen, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
