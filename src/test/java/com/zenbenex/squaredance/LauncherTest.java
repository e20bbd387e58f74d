package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
}
