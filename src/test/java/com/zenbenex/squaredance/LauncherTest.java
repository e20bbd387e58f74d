package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.fragment.HomeFragment;
import com.zenbenex.squaredance.fragment.MeFragment;
import com.zenbenex.squaredance.fragment.PointFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends ServerTestBase {

    @Test
    public void firstRunLandsOnLogin() throws Exception {
        Activity screen = Phone.follow(Phone.launch(), 20000);
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void loggedInUserLandsOnMainWithThreeTabs() throws Exception {
        logIn("13800000001", "secret1");
        Phone.launch();
        Phone.idle(3000);
        Activity screen = Phone.open(started(MainActivity.class));
        RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.main_bottom_rg);
        assertEquals(3, tabs.getChildCount());
        FragmentActivity main = (FragmentActivity) screen;
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HomeFragment);
        ((RadioButton) tabs.getChildAt(1)).performClick();
        Phone.idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof PointFragment);
        ((RadioButton) tabs.getChildAt(2)).performClick();
        Phone.idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MeFragment);
    }

    @Test
    public void mainOpensOnAPhoneWithoutBluetooth() throws Exception {
        logIn("13800000001", "secret1");
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity main = Phone.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(3, ((RadioGroup) main.findViewById(R.id.main_bottom_rg)).getChildCount());
    }

    @Test
    public void updateIsOfferedAndAForeignApkIsRefused() throws Exception {
        server.setVersion("2.0");
        Activity welcome = Phone.launch();
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, Phone.follow(welcome, 20000).getClass());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);   // it was downloaded
        assertFalse(new File(Environment.getExternalStorageDirectory(), "app.apk").exists());
    }
}
