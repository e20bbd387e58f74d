package com.zenbenex.squaredance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import phone.Phone;
import stubserver.StubServer;

/** Starts the server stand-in on a free port, points the app's ChangeUrl at it, and logs a user in. */
public abstract class ServerTestBase {

    protected StubServer server;
    private final TimeZone zone = TimeZone.getDefault();

    /** A class that returns true runs at 10 o'clock, phone and server (uploads count 08:00-18:00). */
    protected boolean atTenOClock() {
        return false;
    }

    @Before
    public void startServer() throws Exception {
        if (atTenOClock()) {
            int offset = (10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        }
        // x.Ext.init keeps the first Application it is given; each test has a new one.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
        SPUtil.put(RuntimeEnvironment.getApplication(), "ChangeUrl", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        TimeZone.setDefault(zone);
        // Lets the next test's Application take x.Ext in its own onCreate (its database directory included).
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
    }

    /** An account made on the server beforehand, as if registered on another phone. */
    protected void register(String phone, String pwd) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/reg").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("type=1&phone=" + phone + "&pwd=" + pwd).getBytes(StandardCharsets.UTF_8));
        out.close();
        c.getInputStream().close();
    }

    /** Waits until the app starts a screen of this class (skipping others) and gives back its intent. */
    protected static Intent started(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        assertTrue(screen.getSimpleName(), Phone.waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** Logs in through LoginActivity as a returning user and gives back the screen it opens. */
    protected Activity logIn(String phone, String pwd) throws Exception {
        register(phone, pwd);
        SPUtil.put(RuntimeEnvironment.getApplication(), "keyFirstRun", false);
        final Activity login = Phone.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText(pwd);
        login.findViewById(R.id.rl_submit).performClick();
        return Phone.open(started(MainActivity.class));
    }

    /** Selects a bottom tab of MainActivity and gives back the tab's view. */
    protected static View tab(Activity main, int i) throws Exception {
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_bottom_rg)).getChildAt(i)).performClick();
        Phone.idle(300);
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
